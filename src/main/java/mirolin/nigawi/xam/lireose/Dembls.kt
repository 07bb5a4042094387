package mirolin.nigawi.xam.lireose

interface Dembls {
    /**
     * Called once per spin, after the last step; imageIndex is symbol % 3.
     */
    fun preiwlks(imageIndex: Int, value: Int)
}
