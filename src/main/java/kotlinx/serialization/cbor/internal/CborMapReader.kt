package kotlinx.serialization.cbor.internal

import kotlinx.serialization.cbor.Cbor

private class CborMapReader(cbor: Cbor, decoder: CborParser) : CborListReader(cbor, decoder) {
    override fun skipBeginToken(objectTags: ULongArray?) {
        val currentTags = tags
        // Tags already read come before the object's own tags; when either list is null, the other
        // is used alone.
        val startTags = when {
            currentTags != null -> when (objectTags) {
                null -> currentTags
                else -> ulongArrayOf(*currentTags, *objectTags)
            }
            else -> objectTags
        }
        // Each map entry is read as a key followed by a value.
        size = parser.startMap(startTags) * 2
    }
}
