/*
 * Builds mask outlines as Paths for a target of size w by h. Type 1 is a horizontal line through
 * the vertical centre. Types 2 to 7 take shapes laid out in 0 to 270 units, scale them by
 * bSize/270, and offset them so the bSize square is centred in w by h. Any other type returns an
 * empty Path.
 */
package app.mask

import android.graphics.Matrix
import android.graphics.Path

object ShapePaths {

    /**
     * With bSize 540 the scale is 2, so the point (135, 135) becomes (270, 270). Offsetting by
     * ((w-540)/2, (h-540)/2) then places it at (w/2, h/2).
     */
    @JvmStatic
    fun buildShape(type: Int, w: Int, h: Int, bSize: Int, _tiltAngleDeg: Int): Path {
        val path = Path()
        when (type) {
            1 -> {
                val cy = h / 2f
                // For example, with w = 100 the line runs from x = -1000 to x = 1100.
                path.moveTo(w * -10f, cy); path.lineTo(w * 11f, cy) // 采用倍数，确保长长！
            }
            2 -> {
                val scale = (bSize * 1.0f) / 270f
                parseSvgPath("M 0.00 100.06 C 90.00 100.08 180.00 100.08 270.00 100.06 L 270.00 169.94 C 180.00 169.92 90.00 169.92 0.00 169.94 L 0.00 100.06 Z", path, scale, scale)
                path.offset((w - bSize) / 2f, (h - bSize) / 2f)

                // 以中心为基点，沿 X 轴拉长 20 倍、Y 轴拉长 2 倍
                val m = Matrix()
                // With w = h = bSize = 270, the band's y range 100.06..169.94 becomes
                // 65.12..204.88, and its x range 0..270 becomes -2565..2835.
                m.setScale(20f, 2f, w / 2f, h / 2f)
                path.transform(m)
            }
            3 -> {
                val scale = (bSize * 1.0f) / 270f
                path.addCircle(135f, 135f, 68f, Path.Direction.CW)
                // Here the scale is applied by matrix after addCircle rather than during parsing;
                // the offset then centres it as in the other types.
                val m = Matrix(); m.setScale(scale, scale); path.transform(m); path.offset((w - bSize) / 2f, (h - bSize) / 2f)
            }
            4 -> {
                val scale = (bSize * 1.0f) / 270f
                parseSvgPath("M 67.32 84.04 C 112.44 84.16 157.56 84.17 202.68 84.04 C 202.72 118.01 202.72 151.99 202.68 185.96 C 157.56 185.83 112.44 185.84 67.32 185.96 C 67.28 151.99 67.28 118.01 67.32 84.04 Z", path, scale, scale)
                path.offset((w - bSize) / 2f, (h - bSize) / 2f)
            }
            5 -> {
                val scale = (bSize * 1.0f) / 270f
                parseSvgPath("M 76.43 84.64 C 77.58 84.27 78.76 84.09 79.97 84.11 C 116.67 84.12 153.37 84.11 190.06 84.11 C 196.78 84.09 203.09 90.20 202.72 97.01 C 202.70 122.33 202.69 147.65 202.72 172.97 C 203.06 179.79 196.77 185.96 190.02 185.90 C 153.34 185.88 116.66 185.88 79.97 185.90 C 73.25 185.94 66.94 179.83 67.28 173.02 C 67.31 147.67 67.30 122.32 67.28 96.97 C 67.00 91.39 71.23 86.26 76.43 84.64 Z", path, scale, scale)
                path.offset((w - bSize) / 2f, (h - bSize) / 2f)
            }
            6 -> {
                val scale = (bSize * 1.0f) / 270f
                parseSvgPath("M 81.82 82.85 C 87.59 77.67 95.24 74.62 102.97 74.37 C 116.61 75.10 128.05 84.60 134.99 95.81 C 140.98 87.19 149.19 79.53 159.41 76.43 C 168.57 73.57 178.97 75.57 186.51 81.46 C 196.60 89.04 201.84 101.64 202.58 114.00 C 203.21 126.96 196.40 138.84 188.75 148.80 C 174.45 166.88 156.00 181.15 137.00 193.95 C 136.50 194.38 135.50 195.22 135.00 195.65 C 132.10 192.89 128.51 191.07 125.33 188.69 C 110.26 178.02 95.80 166.21 83.86 152.05 C 75.97 142.53 68.90 131.51 67.47 118.96 C 66.77 105.67 71.72 91.75 81.82 82.85 Z", path, scale, scale)
                path.offset((w - bSize) / 2f, (h - bSize) / 2f)
            }
            7 -> {
                val scale = (bSize * 1.0f) / 270f
                parseSvgPath("M 116.10 116.05 C 122.49 100.90 128.87 85.74 135.00 70.49 C 141.07 85.77 147.44 100.96 153.92 116.07 C 170.30 117.02 186.61 118.84 202.99 119.76 C 190.06 129.99 177.87 141.14 165.23 151.74 C 169.45 167.66 172.69 183.84 177.00 199.73 C 163.34 190.51 148.86 182.51 134.98 173.62 C 121.10 182.52 106.62 190.49 92.98 199.73 C 97.23 183.81 100.53 167.65 104.71 151.72 C 92.07 141.14 79.89 129.99 66.97 119.76 C 83.37 118.82 99.71 117.05 116.10 116.05 Z", path, scale, scale)
                path.offset((w - bSize) / 2f, (h - bSize) / 2f)
            }
            // 其他类型返回空路径
        }
        return path
    }

    /**
     * Reads space-separated tokens holding absolute M, L, C and Z commands. Any other token is
     * skipped, and every x is multiplied by scaleX and every y by scaleY. A bad number or a
     * missing coordinate throws; the exception is caught and printed, and the Path keeps the
     * segments added before the failure.
     */
    fun parseSvgPath(data: String, path: Path, scaleX: Float, scaleY: Float) {
        try {
            val parts = data.split(" ")
            var i = 0
            while (i < parts.size) {
                // Each branch takes its own coordinate tokens by advancing i: two for M and L, six
                // for C, none for Z.
                val cmd = parts[i++]
                when (cmd) {
                    "M" -> { path.moveTo(parts[i++].toFloat() * scaleX, parts[i++].toFloat() * scaleY) }
                    "L" -> { path.lineTo(parts[i++].toFloat() * scaleX, parts[i++].toFloat() * scaleY) }
                    "C" -> { path.cubicTo(parts[i++].toFloat() * scaleX, parts[i++].toFloat() * scaleY, parts[i++].toFloat() * scaleX, parts[i++].toFloat() * scaleY, parts[i++].toFloat() * scaleX, parts[i++].toFloat() * scaleY) }
                    "Z" -> { path.close() }
                }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }
}
