/*
 * Classifies chat attachments by their MIME content type string. Each is...ContentType check does
 * a case-insensitive substring search for one or more fixed MIME types, so a value with extra
 * parameters such as "image/png; charset=x" still matches. getFileTypeForChatAttachment instead
 * returns the text after the last slash, which can serve as a file type label. The methods share
 * no state and can be called in any order.
 */
package com.torrovo.osmo.datatypes

class ChatAttachmentType {
    companion object {
        /**
         * Splits on every slash and keeps the last piece, so "image/png" gives "png" and
         * "application/vnd.ms-excel" gives "vnd.ms-excel", while a value with no slash such as
         * "pdf" comes back unchanged.
         */
        fun getFileTypeForChatAttachment(contentType: String): String? {
            val types = contentType.split("/")
            return if (types.isEmpty()) null else types[types.size - 1]
        }

        /**
         * Only JPEG and PNG count as images here, so GIF or other image types return false. The
         * not-null assertion throws NullPointerException when type is null, so callers must pass a
         * non-null value despite the nullable parameter.
         */
        fun isImageFileAttachment(type: String?): Boolean {
            return isJPGContentType(type!!) || isPNGContentType(type)
        }

        /**
         * Passing true makes the match ignore case, so "Image/JPEG" also counts; every check below
         * passes true as well.
         */
        fun isJPGContentType(contentType: String): Boolean {
            return contentType.contains("image/jpeg", true)
        }

        fun isPNGContentType(contentType: String): Boolean {
            return contentType.contains("image/png", true)
        }

        fun isAUDIOContentType(contentType: String): Boolean {
            return contentType.contains("audio/x-aac", true) || contentType.contains(
                "audio/x-wav",
                true
            ) || contentType.contains("audio/mpeg", true)
        }

        fun isVIDEOContentType(contentType: String): Boolean {
            return contentType.contains("video/x-msvideo", true) || contentType.contains(
                "video/mp4",
                true
            ) || contentType.contains("video/quicktime", true)
        }

        fun isDOCContentType(contentType: String): Boolean {
            return (contentType.contains("application/msword", true)) || contentType.contains(
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                true
            ) || contentType.contains(
                "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
                true
            )
        }

        fun isPDFContentType(contentType: String): Boolean {
            return contentType.contains("application/pdf", true)
        }

        fun isPPTContentType(contentType: String): Boolean {
            return contentType.contains("application/vnd.ms-powerpoint", true) || contentType.contains(
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                true
            ) || contentType.contains(
                "application/vnd.openxmlformats-officedocument.presentationml.template",
                true
            ) || contentType.contains(
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                true
            )
        }

        fun isCSVContentType(contentType: String): Boolean {
            return contentType.contains("text/csv", true)
        }

        fun isXLSContentType(contentType: String): Boolean {
            return contentType.contains(
                "application/vnd.ms-excel",
                true
            ) || contentType.contains(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                true
            ) || contentType.contains(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.template", true
            )
        }

        /**
         * Any plain text type counts as a log here, since "text/plain" is the only type checked.
         */
        fun isLOGContentType(contentType: String): Boolean {
            return contentType.contains("text/plain", true)
        }

        fun isXMLContentType(contentType: String): Boolean {
            return contentType.contains("application/xml", true)
        }

        fun isHTMLContentType(contentType: String): Boolean {
            return contentType.contains("text/html", true)
        }

        /**
         * Covers zip, 7z, rar, bzip, bzip2 and tar archives; any value containing one of these
         * types returns true.
         */
        fun isZIPContentType(contentType: String): Boolean {
            return contentType.contains(
                "application/zip",
                true
            ) || contentType.contains(
                "application/x-7z-compressed", true
            ) || contentType.contains(
                "application/x-rar-compressed", true
            ) || contentType.contains(
                "application/x-bzip",
                true
            ) || contentType.contains(
                "application/x-bzip2", true
            ) || contentType.contains("application/x-tar", true)
        }
    }
}
