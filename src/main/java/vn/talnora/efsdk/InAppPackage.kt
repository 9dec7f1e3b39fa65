/*
 * Maps each of four purchasable packages to its fixed product id string.
 */
package vn.talnora.efsdk

enum class InAppPackage(val packageId: String) {
    Package_1("vn.adnx.moon.go.package1"),
    Package_2("vn.adnx.moon.go.package2"),
    Package_3("vn.adnx.moon.go.package3"),
    Package_4("vn.adnx.moon.go.package4")
}
