/*
 * Allocates a null-filled array of a given size with another array's runtime element type.
 */
package tp

object e_2 {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> a(reference: Array<T>, size: Int): Array<T> {
        return java.lang.reflect.Array.newInstance(
            reference.javaClass.componentType,
            size
        ) as Array<T>
    }
}
