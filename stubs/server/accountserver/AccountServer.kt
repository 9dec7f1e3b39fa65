/*
 * STAND-IN for EFSDK's account server, which cannot be had here. It is not that server: a plain
 * in-memory HTTP server on this machine answering the endpoints the SDK calls, in the JSON shapes
 * of vn.talnora.efsdk.mvc.model.response, from what it was sent. Nothing is kept after it stops;
 * no e-mail or SMS leaves it (the code an SMS would bring back is printed), and receipts are
 * checked only against the purchase they carry, not with Google Play.
 */
package accountserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class AccountServer(private val tokenLifetimeSeconds: Int = 3600) {
    private class User(
        val id: Int, var name: String, var password: String?, var email: String?, val firstName: String,
        val lastName: String, val phone: String, var playNow: Int, val created: String = java.time.LocalDate.now().toString()
    ) {
        var phoneVerified = false
        var identity: String? = null
        var smsCode: String? = null
        val devices = mutableSetOf<String>()
    }

    private class Answer(val status: Int, val body: Any)

    private val users = mutableListOf<User>()
    private val sessions = mutableMapOf<String, Pair<User, Long>>()
    private val gson = Gson()
    /**
     * Port 0 lets the system pick a free port, and url reads it back once bound.
     */
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Where the SDK's ApiUtil.Endpoint.AUTH.baseUrl points */
    val url get() = "http://127.0.0.1:${http.address.port}/"

    init {
        // Every request runs under one lock, so users and sessions are never changed by two
        // handlers at once.
        http.createContext("/") { exchange -> synchronized(this) { answer(exchange) } }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun answer(exchange: HttpExchange) {
        // Routes are named without the leading slash, matching a base URL that ends in "/".
        val path = exchange.requestURI.path.removePrefix("/")
        val text = exchange.requestBody.readBytes().decodeToString()
        // An empty body counts as an empty object, so every field reads as null; a body that is
        // not a JSON object throws.
        val body = if (text.isBlank()) JsonObject() else gson.fromJson(text, JsonObject::class.java)
        // With no Authorization header the token is null, and every route that checks it answers
        // 401.
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val answer = when (path) {
            "login" -> login(body)
            "register" -> register(body)
            "socialite/login" -> socialLogin(body)
            "forgot-password" -> users.find { it.email != null && it.email == body.text("email") }
                ?.let { ok("Đã gửi hướng dẫn đặt lại mật khẩu tới ${it.email}") }
                ?: invalid("email" to "Email chưa được đăng ký")
            "refresh" -> sessions.remove(token)?.let { (user, _) -> ok("OK", login(user, newToken(user))) } ?: unauthorized()
            "receipt/verify" -> verifyReceipt(body)
            else -> {
                // Expired sessions stay in the map but are refused. A user is found only when a
                // token was sent, which the token!! relies on.
                val user = sessions[token]?.takeIf { System.currentTimeMillis() < it.second }?.first
                if (user == null) unauthorized() else userCall(path, user, body, token!!)
            }
        }
        val bytes = gson.toJson(answer.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun userCall(path: String, user: User, body: JsonObject, token: String): Answer = when {
        path == "update-password" -> {
            val email = body.text("email")
            // The email is checked only when the account already has one; the first call sets it.
            if (user.email != null && user.email != email) invalid("email" to "Email không khớp với tài khoản")
            else {
                user.email = email
                user.password = body.text("new_password")
                ok("Cập nhật mật khẩu thành công", profile(user))
            }
        }
        path == "sms/content" -> {
            // A new six-digit code replaces any earlier one; it is printed because no SMS is sent.
            user.smsCode = (100000..999999).random().toString()
            println("[account server] SMS trả lời cho ${user.name}: ${user.smsCode}")
            ok("EF XACTHUC ${user.id}")
        }
        path == "users/verify-sms-code" ->
            if (user.smsCode != null && user.smsCode == body.text("code")) {
                user.phoneVerified = true
                ok("Xác thực số điện thoại thành công")
            } else invalid("code" to "Mã xác thực không đúng")
        path == "user/identity_verification" -> {
            val identity = body.text("identity")
            // Another account may not use the same identity number, but the same user may send
            // theirs again.
            if (users.any { it !== user && it.identity == identity }) invalid("identity" to "Số giấy tờ đã được sử dụng")
            else {
                user.identity = identity
                ok("Xác thực tài khoản thành công")
            }
        }
        path == "user/update_username" -> {
            // Names are stored lowercase and login lowercases too, so "Player_One" and
            // "player_one" are one account.
            val name = body.text("username")!!.lowercase()
            if (users.any { it !== user && it.name == name }) invalid("username" to "Tên đăng nhập đã tồn tại")
            else {
                user.name = name
                body.text("email")?.let { user.email = it }
                body.text("password")?.let { user.password = it }
                // A renamed account stops being play-now, so it logs in with its password from
                // then on.
                user.playNow = 0
                // The caller keeps the token it already has.
                ok("Cập nhật tài khoản thành công", login(user, token))
            }
        }
        path == "user/device/register" -> {
            user.devices.add(body.text("device_uuid")!!)
            ok("OK", body)
        }
        path.startsWith("user/device/delete/") -> {
            user.devices.remove(path.substringAfterLast('/'))
            ok("OK")
        }
        else -> Answer(404, mapOf("code" to 404, "message" to "Không tìm thấy"))
    }

    private fun login(body: JsonObject): Answer {
        val user = users.find { it.name == body.text("username")?.lowercase() }
        val playNow = body.get("is_play_now")?.asInt ?: 0
        // The play-now flag sent must match the account; a play-now account logs in without a
        // password.
        return if (user != null && user.playNow == playNow && (playNow == 1 || user.password == body.text("password")))
            ok("Đăng nhập thành công", login(user, newToken(user)))
        else Answer(401, mapOf("code" to 401, "message" to "Tên đăng nhập hoặc mật khẩu không đúng", "data" to null))
    }

    private fun register(body: JsonObject): Answer {
        val name = body.text("username")!!.lowercase()
        val email = body.text("email")
        return when {
            users.any { it.name == name } -> invalid("username" to "Tên đăng nhập đã tồn tại")
            email != null && users.any { it.email == email } -> invalid("email" to "Email đã được sử dụng")
            else -> ok("Đăng ký thành công").also {
                // Ids are given as 1, 2, 3… in order of creation, and since users are never
                // removed, they stay unique.
                users.add(User(users.size + 1, name, body.text("password"), email, body.text("first_name") ?: "",
                    body.text("last_name") ?: "", body.text("phone_number") ?: "", body.get("is_play_now")?.asInt ?: 0))
            }
        }
    }

    /** A provider's token names its user here: the first login with it makes the account */
    private fun socialLogin(body: JsonObject): Answer {
        // A name-based UUID always gives the same value for the same token, so the same provider
        // token logs into the same account.
        val name = "${body.text("provider")}_${UUID.nameUUIDFromBytes(body.text("access_token")!!.toByteArray()).toString().take(8)}"
        val user = users.find { it.name == name } ?: User(users.size + 1, name, null, null, "", "", "", 0).also { users.add(it) }
        return ok("Đăng nhập thành công", login(user, newToken(user)))
    }

    private fun verifyReceipt(body: JsonObject): Answer {
        val receipt = runCatching { gson.fromJson(body.text("receipt_data"), JsonObject::class.java) }.getOrNull()
        // A receipt that cannot be parsed gives null and is refused. A refusal still has HTTP
        // status 200, with 400 only in the body's code.
        return if (users.any { it.name == body.text("username") } && receipt?.get("productId")?.asString == body.text("product_identifier"))
            ok("Xác minh hóa đơn thành công") else Answer(200, mapOf("code" to 400, "message" to "Hóa đơn không hợp lệ"))
    }

    private fun newToken(user: User): String = UUID.randomUUID().toString()
        .also { sessions[it] = user to System.currentTimeMillis() + tokenLifetimeSeconds * 1000L }

    private fun login(user: User, token: String) = mapOf(
        "token_type" to "bearer", "expires_in" to tokenLifetimeSeconds, "access_token" to token, "user_id" to user.id,
        "created_at" to user.created, "updated_at" to user.created, "is_play_now" to user.playNow, "username" to user.name,
        "phone_verified" to user.phoneVerified
    )

    private fun profile(user: User) = mapOf(
        "id" to user.id, "username" to user.name, "first_name" to user.firstName, "last_name" to user.lastName,
        "email" to user.email, "phone_number" to user.phone, "status" to "active", "created_at" to user.created,
        "updated_at" to user.created, "is_play_now" to user.playNow
    )

    private fun ok(message: String, data: Any? = null) = Answer(200, mapOf("code" to 200, "message" to message, "data" to data))

    /**
     * Validation errors answer 422 and name the failing field in data.errors.
     */
    private fun invalid(error: Pair<String, String>) = Answer(422, mapOf("code" to 422, "message" to error.second,
        "data" to mapOf("errors" to listOf(mapOf("field" to error.first, "message" to error.second)))))

    private fun unauthorized() = Answer(401, mapOf("code" to 401, "message" to "Phiên đăng nhập đã hết hạn", "data" to null))

    /**
     * A missing field and a JSON null both give null; an object or array throws in asString.
     */
    private fun JsonObject.text(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
}
