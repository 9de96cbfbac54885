package com.fennora.osmo.util

import com.fennora.osmo.log.Log

/**
 * Fields are compared in order, major first, and the first differing field decides. So 10.4-0.1.0
 * counts as at least 10.3-0.22.0, because minor 4 beats 3 even though fixB is lower.
 */
object VersionUtil {
    private val tag = VersionUtil::class.java.simpleName

    /**
     * Version comparison
     */
    data class UcVersion(val major: Int, val minor: Int, val fixA: Int, val fixB: Int, val fixC: Int) {
        // Returns TRUE if current version is same or higher than the feature version
        fun compareVersions(feature: UcVersion): Boolean {
            if (feature.major == major && feature.minor == minor && feature.fixA == fixA && feature.fixB == fixB && feature.fixC == fixC) {
                return true
            }
            if (feature.major != major) {
                if (feature.major < major) return true
            } else if (feature.minor != minor) {
                if (feature.minor < minor) return true
            } else if (feature.fixA != fixA) {
                if (feature.fixA < fixA) return true
            } else if (feature.fixB != fixB) {
                if (feature.fixB < fixB) return true
            } else if (feature.fixC < fixC) return true
            return false
        }
    }

    val osmoDataVersion = UcVersion(10, 3, 0, 22, 0)
    val ucDevicesValidationVersion = UcVersion(10, 4, 0, 15, 0)

    /**
     * @param currentVersion version string starting with V
     * @param featureVersion -> Is the feature to check against
     * @return true if the current version is same or higher than the feature version
     */
    @JvmStatic
    fun featureSupported(currentVersion: String, featureVersion: UcVersion): Boolean {
        val result = this.ucVersionFromString(currentVersion).compareVersions(featureVersion)

        return result
    }

    @JvmStatic
    fun isUcVersionSupported(ucVersion: String): Boolean {
        // this is a major version check for UC and OSMO server
        // only major version is checked, it has to be at least 9
        val majorVer = ucVersion.substringBefore(".").replace("V", "").toIntOrNull() ?: 0
        // "V10.3-0.22.0" yields 10 and passes. A major part that cannot be parsed, such as "Vx.1",
        // falls back to 0 and fails.
        return majorVer >= 9
    }

    /**
     * Convert version string into Version object
     * @param version as string with V, like V<major>.<minor>-<fixA>.<fixB>.<fixC>
     * @return as Version object
     */
    fun ucVersionFromString(version: String): UcVersion {
        return try {
            // Delete first character, that should be a "V"
            val sb = StringBuilder(version)
            // The first character is dropped without checking it. An empty string throws here and
            // ends up in the catch.
            sb.deleteCharAt(0)
            val finalShortUcVersion = sb.toString()

            // Split into main version and subversion
            val splitArr = finalShortUcVersion.split("-")
            // Split of main version
            val multiplierArr = splitArr[0].split(".")
            // "V10.3-0.22.0" gives major 10, minor 3, fixA 0, fixB 22, fixC 0. A missing part or a
            // non-numeric part throws and is caught below.
            val major = multiplierArr[0].toInt()
            val minor = multiplierArr[1].toInt()

            // Split of subversion
            val subversion = splitArr[1].split(".")
            val fixA = subversion[0].toInt()
            val fixB = subversion[1].toInt()
            val fixC = subversion[2].toInt()

            val result = UcVersion(major, minor, fixA, fixB, fixC)
            result
        }
        catch (e: Exception) {
            Log.e(tag, "parseAndCompareVersion: Version Parsing failed... returning true -- ", e)
            // Every parse failure yields all zeros. featureSupported then returns false for any
            // feature with a nonzero field.
            UcVersion(0, 0, 0, 0, 0)
        }
    }

}
