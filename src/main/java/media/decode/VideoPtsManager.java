/*
 * Looks up pts positions in the frame and key-frame tables held by a VideoPtsInfo. locateSection
 * is the shared search and returns the pair of neighbouring table entries that brackets a target.
 * findKeyPtsSection runs it on the key-frame pts to give the interval DecodeStrategy works with.
 * findNearestPts snaps a pts to the closer neighbouring frame and then raises it to the lower
 * limit of limitSection.
 */
package media.decode;

import com.cydelor.codecsdk.base.strategy.VideoPtsInfo;

import app.log2.Logger;

/** 视频 pts 管理：查找关键帧区间与最近 pts
 */
public final class VideoPtsManager {
    public long ptsOffset;
    public VideoPtsInfo info = new VideoPtsInfo();
    // 限制范围
    public volatile PtsRange limitSection = new PtsRange();

    public VideoPtsManager() {
    }

    public VideoPtsInfo getInfo() {
        return info;
    }

    public boolean isPtsValid() {
        return info.isValid();
    }

    public final long clampPts(long pts) {
        // Only a lower bound is applied; limitSection.end is not checked, and an invalid limit
        // leaves the pts unchanged.
        long ret = pts;
        if (limitSection.isValid() && ret < limitSection.start) {
            ret = limitSection.start;
        }
        return ret;
    }

    public PtsRange findKeyPtsSection(long pts) {
        long[] keyPts = info.getKeyPts();
        PtsRange ptsSection = locateSection(keyPts, pts);
        // 落在最后一个关键帧上：区间终点取 ptsOffset
        if (ptsSection.isValid()) {
            long end = keyPts[keyPts.length - 1];
            // A target at or past the last key frame yields a one-point range there, and its end
            // is widened to ptsOffset. A one-point range at the first key frame is left as it is
            // unless it is also the last.
            if (ptsSection.start == ptsSection.end && ptsSection.start == end) {
                ptsSection.end = ptsOffset;
            }
        }
        Logger.debug("VideoPtsManager", "find keyPtsSection: " + ptsSection.toString());
        return ptsSection;
    }

    public long findNearestPts(long ori) {
        long[] pts = info.getPts();
        // 配置信息里没有 pts
        if (pts == null || pts.length <= 1) {
            Logger.debug("VideoPtsManager", "mLimitPtsSection: " + limitSection.toString());
            return clampPts(ori);
        }
        PtsRange ptsRange = locateSection(pts, ori);
        // 没有找到范围
        if (!ptsRange.isValid()) {
            return ori;
        }
        long start = ptsRange.start;
        long end = ptsRange.end;
        // With pts [0, 40, 80], ori 50 gives [40, 80] and snaps to 40, ori 70 snaps to 80, and an
        // exact tie picks start.
        long adjPts = (end - ori) < (ori - start) ? end : start;
        // 限制范围
        adjPts = clampPts(adjPts);
        Logger.debug("VideoPtsManager", "find nearest pts: " + adjPts + ", ori: " + ori);
        return adjPts;
    }

    public boolean hasValidPts() {
        return info.isValid();
    }

    public void setPtsOffset(long ptsOffset) {
        this.ptsOffset = ptsOffset;
    }

    /**
     * 设置 pts 限制区间
     *
     * @param limitPtsSection range
     */
    public void setLimitSection(PtsRange limitPtsSection) {
        this.limitSection = limitPtsSection;
    }

    public void setInfo(VideoPtsInfo info) {
        this.info = info;
    }

    /**
     * 定位到时间范围，定位不到返回无效范围
     * @param section             升序
     * @param target        目标
     * @return              section
     */
    public final PtsRange locateSection(long[] section, long target) {
        PtsRange ptsRange = new PtsRange();
        if (section == null || section.length <= 0) {
            return ptsRange;
        }
        int size = section.length;
        // 小于第一个值，取第一段
        if (target < section[0]) {
            ptsRange.start = section[0];
            ptsRange.end = section[0];
            return ptsRange;
        }
        if (target >= section[size - 1]) {
            ptsRange.start = section[size - 1];
            ptsRange.end = section[size - 1];
            return ptsRange;
        }
        int index = -1;
        // Linear scan for the first entry not below target; because target lies between the first
        // and last entries here, a match always exists. Target 50 in [0, 40, 80] stops at index 2,
        // giving [40, 80]; target 0 stops at index 0, giving [0, 40].
        for (int i = 0; i < size; i++) {
            if (target <= section[i]) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return ptsRange;
        }
        if (index == 0) {
            ptsRange.start = section[0];
            ptsRange.end = section[Math.min(1, size - 1)];
        } else {
            ptsRange.start = section[index - 1];
            ptsRange.end = section[index];
        }

        return ptsRange;
    }
}
