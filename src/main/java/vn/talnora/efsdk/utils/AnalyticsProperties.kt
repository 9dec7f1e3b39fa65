package vn.talnora.efsdk.utils

//Constant properties define in analytics platform
class AnalyticsProperties {
    companion object {
        /**
         * This key must match the platform's property name exactly.
         */
        const val GameServer = "game_server"
    }
}
