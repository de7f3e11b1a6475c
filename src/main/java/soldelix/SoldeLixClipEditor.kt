/*
 * Keeps clips on secondary tracks bound to the main-track clip they start inside, and shifts them
 * when the main track is edited. buildGroupsInfo takes a snapshot: one group per main clip, in
 * position order, holding a copy of that main clip and the qualifying clips that start within its
 * span. Each edit callback sorts the post-edit main list, finds the first main clip after the
 * edited one, and passes it to moveFollowUpClip2. That method lays the remaining groups end to
 * end, moves each group's sub clips by their stored offset, and then trims same-level overlaps.
 * trimClipEnd2 handles dragging a group's left or right edge in the timeline view.
 */
package soldelix

import app.media3.EditorManager
import app.timeline.TimeLineAISoldeLixHelper
import app.timeline.TimelineTrack
import com.soldaza.phone.ui.edit.aibindgroup.bean.AISoldeLixGroupBean
import com.soldaza.phone.ui.edit.aibindgroup.manager.AISoldeLixManager
import com.cydalin.mid.base.Clip
import com.cydalin.mid.base.IClip
import com.cydalin.mid.base.TimeRange
import com.cydalin.mid.base.Track
import com.cydalin.mid.utils.CollectionUtils
import com.cydalin.ui.ClipView
import com.cydalin.ui.bean.AITimeLineSoldeLixGroupBean
import java.util.ArrayList
import java.util.Collections

/**
 * Holds no state of its own. Group lists are passed in by the caller, and live clips are read and
 * changed through EditorManager.
 */
object SoldeLixClipEditor {
    /**
     * A null first argument ranks first. Otherwise the position difference is reduced to its sign,
     * so 10 against 4 gives 6 and returns 1.
     */
    private fun compareByPosition(o1: Clip<*>?, o2: Clip<*>?): Int {
        if (o1 == null) {
            return -1
        }
        if (o2 == null) {
            return 1
        }
        val startPositionCompareDy = o1.position - o2.position
        if (startPositionCompareDy > 0) {
            return 1
        }
        if (startPositionCompareDy < 0) {
            return -1
        }
        return 0
    }

    // region 片段编辑后的绑定组联动
    fun <T : Clip<*>> onClipAdded(
        addClipList: List<T>,
        groupsInfo: ArrayList<AISoldeLixGroupBean>,
        afterAddAllClipList: List<Clip<*>>
    ) {
        // Sorts the caller's list in place, so the list passed in must be backed by a mutable
        // list.
        sortClipsByPosition(afterAddAllClipList)

        // The last clip of the added batch is the reference point. If it is not in the list,
        // indexOf gives -1, and the walk below starts from index 0.
        val currentChangeClipIndex = afterAddAllClipList.indexOf(addClipList[addClipList.size - 1])
        if (currentChangeClipIndex == afterAddAllClipList.size - 1) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "addClip(), current add clip is last position, no need reset group info"
            )
            return
        }
        // Starts from the clip right after the added one. Its group is looked up by mid, so groups
        // for the added clips themselves are never walked.
        moveFollowUpClip2(afterAddAllClipList[currentChangeClipIndex.plus(1)], groupsInfo)
    }

    /**
     * Works like onClipAdded, using the single clip whose speed changed. Its new length shifts
     * every later group.
     */
    fun onClipSpeedChanged(changeSpeedMainClip: Clip<*>, groupsInfo: ArrayList<AISoldeLixGroupBean>,
                           afterChangeSpeedAllMainClipList: List<Clip<*>>) {
        sortClipsByPosition(afterChangeSpeedAllMainClipList)

        val currentChangeClipIndex = afterChangeSpeedAllMainClipList.indexOf(changeSpeedMainClip)
        if (currentChangeClipIndex == afterChangeSpeedAllMainClipList.size - 1) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "changeSpeedClip(), current change speed clip is last position, no need reset group info"
            )
            return
        }
        moveFollowUpClip2(afterChangeSpeedAllMainClipList[currentChangeClipIndex.plus(1)], groupsInfo)
    }

    fun onClipCopied(
        copyClip: Clip<*>, groupsInfo: ArrayList<AISoldeLixGroupBean>,
        afterCopyAllClipList: List<Clip<*>>
    ) {
        sortClipsByPosition(afterCopyAllClipList)

        val copyClipIndex = afterCopyAllClipList.indexOf(copyClip)
        // The copy is expected to sit right after the original. So when the original is second to
        // last, the copy is last and nothing follows. Example: in a list of 5, the original at
        // index 3 returns here.
        if (copyClipIndex == afterCopyAllClipList.size - 2) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "copyClip(), current copy clip is last position, no need move group info"
            )
            return
        }
        // 从复制出的片段之后的片段开始调整绑定组
        val copyGroupInfoBindClipIndex = copyClipIndex.plus(2)
        // Index + 2 skips both the original and its copy. Example: original at 1 in a list of 4
        // starts the walk at index 3. The guard covers a copy that does not land directly after
        // the original.
        if (copyGroupInfoBindClipIndex > afterCopyAllClipList.size - 1) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "copyClip(), copyClipIndex.plus(2): $copyGroupInfoBindClipIndex, afterCopyAllClipList.size.minus(1): ${afterCopyAllClipList.size.minus(1)}"
            )
            return
        }
        moveFollowUpClip2(afterCopyAllClipList[copyGroupInfoBindClipIndex], groupsInfo)
    }

    /**
     * Order matters here. The deleted clip's bound sub clips are removed first, and then the group
     * after the deleted one anchors the re-layout.
     */
    fun onClipDeleted(
        groupsInfo: ArrayList<AISoldeLixGroupBean>,
        deleteClip: Clip<*>,
        afterDeleteAllClipList: List<Clip<*>>
    ) {
        // 删除相关联轨道
        getSubClipList(groupsInfo, deleteClip)?.takeIf { !CollectionUtils.isEmpty(it) }?.let {
            // Removes every clip stored in the deleted main clip's group. When no group or an
            // empty list is found, this only logs.
            for (item in it) {
                EditorManager.getEditManager().removeClip(item)
            }
        } ?: run {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "deleteClip(), delete clips group is null"
            )
        }
        // A nullable alias used only by the log line below.
        val currentDeleteClip: Clip<*>? = deleteClip
        AISoldeLixManager.instance.log(
            "AISoldeLixManager",
            "deleteClip(), delete clip id: ${currentDeleteClip?.mid}, position: ${currentDeleteClip?.position}, trimRange: ${currentDeleteClip?.trimRange}"
        )
        // 根据当前删除的主轨道，找寻组合信息索引
        val deleteIndexInGroup = groupsInfo.indexOf(findGroupByMainClip(groupsInfo, deleteClip))
        if (deleteIndexInGroup == groupsInfo.size - 1) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "deleteClip(), delete clip index: $deleteIndexInGroup is last clip, so return"
            )
            return
        }

        // 删除片段后，更新后续片段的位置
        val currentDeleteClipNewId = EditorManager.getEditManager().getClipById(groupsInfo[deleteIndexInGroup + 1].mainClip.mid)
        val indexOfCurrentDeleteClipInNowAllClip = afterDeleteAllClipList.indexOf(currentDeleteClipNewId)
        // If the live clip is absent from the post-delete list, no groups are moved.
        if (indexOfCurrentDeleteClipInNowAllClip >= 0) {
            moveFollowUpClip2(afterDeleteAllClipList[indexOfCurrentDeleteClipInNowAllClip], groupsInfo)
        }
    }

    /**
     * Runs after sub clips are moved. On group-type tracks only, it shortens each clip whose last
     * frame reaches the next later clip on the same level, so no two same-level clips overlap.
     */
    private fun fixOverlappingTrimRanges() {
        val tracks = EditorManager.getEditManager().currentDataSource().tracks
        tracks.forEach { currentTrack ->
            if (!AISoldeLixManager.groupTrackTypes.contains(currentTrack.trackType)) {
                return@forEach
            }
            // Works on a copy so that sorting does not reorder the track's own clip list.
            val allClip: MutableList<Clip<*>> = mutableListOf<Clip<*>>()
            allClip.addAll(currentTrack.clip)

            // A track with zero or one clip has nothing to overlap.
            if (allClip.size <= 1) {
                return@forEach
            }
            sortClipsByPosition(allClip)

            // Because the copy is sorted, the first later clip with the same level is the nearest
            // one. Clips with no such neighbour are skipped. Example: the current clip is at
            // position 0 with trimRange start 10, and the next same-level clip is at 40. newEnd is
            // 40 - 0 + 10 - 1 = 49, so the range is 10..49, the clip is 40 long, and it ends at
            // 39.
            for (i in 0 until allClip.size - 1) {
                val currentClip = allClip[i]
                val nextClip = allClip.subList(i + 1, allClip.size).firstOrNull { it.level == currentClip.level } ?: continue

                // 如果当前片段的结尾到达或超过了下一个片段的起始位置
                if (currentClip.trimRange != null && nextClip.trimRange != null) {
                    // The end is inclusive (position + length - 1); a clip counts as
                    // overlapping when it reaches the next clip's start.
                    if (currentClip.position + currentClip.trimLength - 1 >= nextClip.position) {
                        // 计算当前片段新的结尾**时间**
                        val newEnd = nextClip.position - currentClip.position + currentClip.trimRange.start - 1
                        // 更新当前片段的结尾**时间**
                        currentClip.trimRange.setEnd(newEnd)
                    }
                }
            }
        }
    }

    /**
     * Judging by the branches below, trimType 0 is a left-edge drag and 1 a right-edge drag. Any
     * other value only runs the removal steps. Views dropped from the group are removed first,
     * even if the method later returns early.
     */
    fun trimClipEnd2(
        trimType: Int,
        groupInfo: AITimeLineSoldeLixGroupBean,
        trimOffsetX: Int
    ) {
        // This is the map's key view, so removeAll on it below also removes those entries from
        // originSubClipViewArrayMap.
        val originSubClipViewList = groupInfo.originSubClipViewArrayMap.keys
        if (CollectionUtils.isEmpty(originSubClipViewList)) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "trimClipEnd(), origin sub clip view list is empty"
            )
        }

        // Taken as a list snapshot of the sub clip views still in the group after the drag.
        val subClipViewList = groupInfo.subClipViewArrayMap.keys.toList();
        if (CollectionUtils.isEmpty(subClipViewList)) {
            originSubClipViewList.forEach {
                AISoldeLixManager.instance.log(
                    "AISoldeLixManager",
                    "trimClipEnd(), all sub clip is delete, delete clip mid: ${it.clip.mid}"
                )
                EditorManager.getEditManager().removeClip(it.clip)
            }
        }

        val origin2DeleteList = ArrayList<ClipView>()
        // Any origin view no longer present among the current views is removed from the editor and
        // then dropped from the origin map.
        originSubClipViewList.forEach {
            if (!subClipViewList.contains(it)) {
                EditorManager.getEditManager().removeClip(it.clip)
                origin2DeleteList.add(it)
            }
        }
        if (!CollectionUtils.isEmpty(origin2DeleteList)) {
            originSubClipViewList.removeAll(origin2DeleteList)
        }

        if (CollectionUtils.isEmpty(originSubClipViewList)) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "trimClipEnd(), origin sub clip view is empty"
            )
        }

        AISoldeLixManager.instance.log(
            "AISoldeLixManager",
            "trimClipEnd(), trimType: $trimType, trimOffsetX: $trimOffsetX"
        )

        // Only the sub clip removals above happen when there is no main clip to measure against.
        val originMainClip = groupInfo.originMainClip
        if (originMainClip == null) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "trimClipEnd(), origin main clip is null, so return"
            )
            return
        }

        AISoldeLixManager.instance.log(
            "AISoldeLixManager",
            "trimClipEnd(), origin main clip position: ${originMainClip.position}, trim range: ${originMainClip.trimRange}"
        )


        val followTrimClipViewList = groupInfo.followTrimClipViewList
        if (trimType != 0) {
            if (trimType == 1) {
                // With clamping on, an outward right drag (positive offset) leaves the sub clips
                // untouched.
                if (trimOffsetX > 0 && TimeLineAISoldeLixHelper.instance.isClampEnabled) {
                    return
                }
                // 处理向右拖动（trimRight）
                subClipViewList.forEach {
                    // Only views in followTrimClipViewList are trimmed. The other views are logged
                    // and left where they are.
                    if (followTrimClipViewList.contains(it)) {
                        disposeTrimRight(it, trimOffsetX, originMainClip)
                    } else {
                        AISoldeLixManager.instance.log(
                            "AISoldeLixManager",
                            "trimClipEnd(), not in follow trim clip view clip id: ${it.clip.mid}, clip position: ${it.clip.position}, range: ${it.clip.trimRange}, origin position: ${it.clip.position + trimOffsetX}"
                        )
                    }
                }
            }
        } else {
            // 处理向左拖动（trimLeft）
            if (trimOffsetX < 0 && TimeLineAISoldeLixHelper.instance.isClampEnabled) {
                // With clamping on, a left drag with a negative offset changes nothing.
                return
            }
            subClipViewList.forEach {
                if (followTrimClipViewList.contains(it)) {
                    disposeTrimLeft(it, trimOffsetX, originMainClip, "disposeTrimLeftFollowTrimClipView")
                } else {
                    // A non-following view keeps its place relative to the new left edge by moving
                    // back by the offset. Example: with an offset of 30, position 100 becomes 70.
                    it.clip.position -= trimOffsetX
                    AISoldeLixManager.instance.log(
                        "AISoldeLixManager",
                        "trimClipEnd(), not in follow trim clip view clip id: ${it.clip.mid}, clip position: ${it.clip.position}, range: ${it.clip.trimRange}, origin position: ${it.clip.position + trimOffsetX}"
                    )
                }

            }

            // Runs after all the shifts, so overlaps created by them are resolved before the
            // last-first-frame clips are trimmed.
            disposeTrimCoverClipViews(subClipViewList, groupInfo)

            val followTrimClipLastFirFrameInClipList = groupInfo.followTrimClipLastFirFrameInClipList
            if (CollectionUtils.isEmpty(followTrimClipLastFirFrameInClipList)) {
                AISoldeLixManager.instance.log(
                    "AISoldeLixManager",
                    "trimClipEnd(), last first frame in group list is empty, return"
                )
                return
            }
            // These views are trimmed with the same rule as the following views, after overlap
            // handling.
            followTrimClipLastFirFrameInClipList.forEach {
                disposeTrimLeft(it, trimOffsetX, originMainClip, "disposeTrimLeftLastFirstFrameInGroup")
            }
        }
    }

    /**
     * For each view, finds its track's view list through the map value. A view that overlaps the
     * previous view on the same level is pushed to start right after it, and the same amount is
     * cut from its trim end.
     */
    private fun disposeTrimCoverClipViews(currentGroupSubClip: List<ClipView>, groups: AITimeLineSoldeLixGroupBean) {
        // 当前片段与同层级上一个片段重叠时，将其起始位置移到上一个片段结尾之后
        currentGroupSubClip.forEach {
            val indexOfKey = groups.subClipViewArrayMap.indexOfKey(it)
            val clipViewsCurrentTrack = groups.subClipViewArrayMap.valueAt(indexOfKey) as TimelineTrack
            var clipIndex = clipViewsCurrentTrack.clipViews.indexOf(it)
            // The first view on a track has no predecessor, so it is only logged.
            if (clipIndex > 0) {
                val preClipViewCurrentTrack = clipViewsCurrentTrack.clipViews[clipIndex - 1]
                val preClip = preClipViewCurrentTrack.clip
                val currentClip = it.clip

                if (preClip.level == currentClip.level) {
                    if (preClip.position + (preClip.trimLength - 1) >= currentClip.position) {
                        AISoldeLixManager.instance.log(
                            "AISoldeLixManager",
                            "trimClipEnd(), disposeTrimCoverClipView(), start current clip mid ${currentClip.mid}, clip position: ${currentClip.position}, range: ${currentClip.trimRange}"
                        )

                        // Example: the previous clip is at 0 with length 50 (last frame 49), and
                        // the current clip is at 40 with range 0..59. newPosition is 50, the shift
                        // is 10, the end becomes 49, and the position becomes 50.
                        val newPosition = preClip.position + preClip.trimLength
                        val trimRange = currentClip.trimRange
                        trimRange.setEnd(trimRange.end - (newPosition - currentClip.position))
                        currentClip.position = newPosition

                        // A clip left with 3 or fewer frames is removed from the editor. The log
                        // below still reads the removed clip object.
                        if (currentClip.trimLength <= 3) {
                            // 如果当前片段剩余长度在 3 以内，则直接删除
                            EditorManager.getEditManager().removeClip(currentClip)
                            AISoldeLixManager.instance.log(
                                "AISoldeLixManager",
                                "trimClipEnd(), disposeTrimCoverClipView(), remove current clip mid ${currentClip.mid}, clip position: ${currentClip.position}, range: ${currentClip.trimRange}"
                            )
                        }

                        AISoldeLixManager.instance.log(
                            "AISoldeLixManager",
                            "trimClipEnd(), disposeTrimCoverClipView(), end current clip mid ${currentClip.mid}, clip position: ${currentClip.position}, range: ${currentClip.trimRange}"
                        )
                    }
                }
            } else {
                AISoldeLixManager.instance.log(
                    "AISoldeLixManager",
                    "trimClipEnd(), disposeTrimCoverClipView(), clipViewIndex <= 0"
                )
            }
        }
    }

    /**
     * 处理剪切左侧的片段调整逻辑。
     *
     * @param it 剪辑视图对象。
     * @param trimOffsetX 裁剪指定的偏移位置。
     * @param originMainClip 当前原始主剪辑对象。
     * @param callerName 当前调用此方法的名称，用于日志。
     */
    private fun disposeTrimLeft(it: ClipView, trimOffsetX: Int, originMainClip: Clip<*>, callerName: String) {
        // Subtracts the sub clip's distance from the main clip's start from the drag offset.
        // Example: main at 100, sub at 120, offset 30 gives 30 - 20 = 10. The range becomes
        // 0..(trimLength - 11), and the sub moves to 100.
        val subClipDx = trimOffsetX - (it.clip.position - originMainClip.position)
        AISoldeLixManager.instance.log(
            "AISoldeLixManager",
            "trimClipEnd(), $callerName(), follow trim clip view trim type left start: clip id: ${it.clip.mid}, it.clip.position: ${it.clip.position}, range: ${it.clip.trimRange} ,\n origin main clip position: ${originMainClip.position}, origin main clip range: ${originMainClip.trimRange}, subClipDx: $subClipDx"
        )
        // A negative value means the new edge has not reached this sub clip. With clamping on, the
        // clip is then left unchanged.
        if (subClipDx >= 0 || !TimeLineAISoldeLixHelper.instance.isClampEnabled) {
            // The new range starts at 0, whatever the old start was, and keeps trimLength -
            // subClipDx frames.
            it.clip.trimRange = TimeRange(0, it.clip.trimLength - 1 - subClipDx)
            it.clip.position = originMainClip.position
            // A main clip position below 0 would place the sub clip before the timeline start, so
            // it is clamped to 0.
            if (it.clip.position < 0) {
                // 起始位置为负时置为 0
                it.clip.position = 0
            }
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "trimClipEnd(), $callerName(), follow trim clip view trim type left end: clip id: ${it.clip.mid},  it.clip.position: ${it.clip.position}, range: ${it.clip.trimRange} ,\n origin main clip position: ${originMainClip.position}, origin main clip range: ${originMainClip.trimRange}, subClipDx: $subClipDx"
            )
        }
    }

    private fun disposeTrimRight(it: ClipView, trimOffsetX: Int, originMainClip: Clip<*>) {
        // Adds the gap between the main clip's end and the sub clip's end to the drag offset.
        // Example: main at 0 with length 100, sub at 50 with length 50, offset -20 gives -20 +
        // (100 - 100) = -20.
        val subClipDx = trimOffsetX + (originMainClip.position + originMainClip.trimLength - (it.clip.position + it.clip.trimLength))
        AISoldeLixManager.instance.log(
            "AISoldeLixManager",
            "trimClipEnd(), disposeTrimRightFollowTrimClipView(), follow trim clip view trim type right start: clip id: ${it.clip.mid},\n it.clip.position: ${it.clip.position}, range: ${it.clip.trimRange} ,\n origin main clip position: ${originMainClip.position}, origin main clip range: ${originMainClip.trimRange}, subClipDx: $subClipDx"
        )
        // A value of 0 or below means the sub clip would pass the main clip's new end. With
        // clamping off, it is trimmed regardless.
        if (subClipDx <= 0 || !TimeLineAISoldeLixHelper.instance.isClampEnabled) {
            // Continuing the example, the end is set to 50 - 1 - 20 = 29. The end is measured from
            // 0 rather than from the range start.
            it.clip.trimRange.setEnd(it.clip.trimLength - 1 + subClipDx)
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "trimClipEnd(), disposeTrimRightFollowTrimClipView(), follow trim clip view trim type right end: clip id: ${it.clip.mid},\n it.clip.position: ${it.clip.position}, range: ${it.clip.trimRange} ,\n origin main clip position: ${originMainClip.position}, origin main clip range: ${originMainClip.trimRange}, subClipDx: $subClipDx"
            )
        }
    }

    /**
     * Returns null when there is no main track, the main track is empty, or the data source has no
     * tracks. Otherwise it returns one group per main clip that can still be fetched by mid.
     */
    fun buildGroupsInfo(nowSupportSubClipsDataSource: Boolean): ArrayList<AISoldeLixGroupBean>? {
        val allMainTrackClipList = ArrayList<Clip<*>>()

        val mainTrackClipList = EditorManager.getEditManager().mainTrack ?: return null
        val clipsMainTrack = mainTrackClipList.clip
        allMainTrackClipList.addAll(clipsMainTrack)
        if (CollectionUtils.isEmpty(allMainTrackClipList)) {
            return null
        }

        val allTrackList = ArrayList<Track>()
        allTrackList.addAll(EditorManager.getEditManager().currentDataSource().tracks)
        if (CollectionUtils.isEmpty(allTrackList)) {
            return null
        }

        // Sorting makes the groups, and the containing-clip search below, follow timeline order.
        sortClipsByPosition(allMainTrackClipList)

        val groupsInfo = ArrayList<AISoldeLixGroupBean>()
        allMainTrackClipList.forEach {
            // Main clips that the editor cannot find by mid get no group.
            val mainClipData = EditorManager.getEditManager().getClipById(it.mid) ?: return@forEach
            // The stored main clip is a copy, so later edits to the live clip leave the group's
            // position and length as they were when built.
            val mainClipDataWeDoNotOperate = mainClipData.copy() as Clip<*>

            val clipSubClipList = ArrayList<Clip<*>>()
            groupsInfo.add(AISoldeLixGroupBean(mainClipDataWeDoNotOperate, clipSubClipList))
        }

        // A clip joins a group only if its track type and clip type are in the group sets and its
        // level is not -9998. On track type 1, its materialType must also be 2 or 3.
        allTrackList.forEach { currentTrack ->
            if (AISoldeLixManager.groupTrackTypes.contains(currentTrack.trackType)) {
                currentTrack.clip.forEach { allCurrentTrackAllClipInfo ->
                    if (AISoldeLixManager.groupClipTypes.contains(allCurrentTrackAllClipInfo.type)
                        && allCurrentTrackAllClipInfo.level != -9998 && (currentTrack.trackType != 1 || allCurrentTrackAllClipInfo.materialType == 2 || allCurrentTrackAllClipInfo.materialType == 3
                            )
                    ) {
                        // Clips that start in no main clip's span, such as in a gap or past the
                        // last clip, are not bound.
                        val mainClip = findClipAtPosition(allMainTrackClipList, allCurrentTrackAllClipInfo) ?: return@forEach
                        val currentMainClipSubClips = getSubClipList(groupsInfo, mainClip) ?: return@forEach
                        // 获取绑定时是否需要做复制处理
                        if (nowSupportSubClipsDataSource) {
                            currentMainClipSubClips.add(allCurrentTrackAllClipInfo.copy() as Clip<*>)
                        } else {
                            currentMainClipSubClips.add(allCurrentTrackAllClipInfo)
                        }
                    }
                }
            }
        }
        return groupsInfo
    }


    private fun findGroupByMainClip(
        groupsInfo: ArrayList<AISoldeLixGroupBean>?, mainClip: Clip<*>
    ): AISoldeLixGroupBean? {
        // Matching is by mid, so a copy and its live clip are treated as the same clip.
        return groupsInfo?.find { it.mainClip.mid == mainClip.mid }
    }

    private fun findGroupByMainClipMid(
        groupsInfo: ArrayList<AISoldeLixGroupBean>?, mainClipMid: Int
    ): AISoldeLixGroupBean? {
        return groupsInfo?.find { it.mainClip.mid == mainClipMid }
    }

    /**
     * Returns the group's own list, so adding to it changes the group. Returns null when
     * groupsInfo is null or no main clip has that mid.
     */
    fun getSubClipList(groupsInfo: ArrayList<AISoldeLixGroupBean>?, mainClip: Clip<*>): ArrayList<Clip<*>>? {
        return groupsInfo?.find { it.mainClip.mid == mainClip.mid }?.subClipList
    }

    // 查找包含当前片段的组
    private fun findClipAtPosition(clipsSortedByPosition: List<Clip<*>>, clip: IClip): Clip<*>? {
        // The span is inclusive of both ends. Example: a main clip at 100 with length 50 covers
        // 100..149, so a clip starting at 149 matches and one at 150 does not. The first match in
        // the list wins.
        return clipsSortedByPosition.find { containingClip ->
            clip.position >= containingClip.position && clip.position <= containingClip.position + (containingClip.trimRange.length() - 1)
        }
    }

    /**
     * Offsets are measured against originClip, which is the stored copy, so they reflect the
     * layout captured in the group list.
     */
    fun moveSubClips(
        subClipList: ArrayList<Clip<*>>?, originClip: Clip<*>, newMainClipPosition: Int, isLastSubClip: Boolean
    ) {
        // 从轨道片段与主轨道片段保持相同的偏移量
        AISoldeLixManager.instance.log(
            "AISoldeLixManager", "moveClip(), newPosition: $newMainClipPosition"
        )

        subClipList?.forEach {
            // Example: main copy at 100, sub at 130, new main position 200 gives 230.
            val sourceClipStart = newMainClipPosition + (it.position - originClip.position)
            val sourceClipLength = it.trimRange.length()
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "moveClip(), clip id: ${it.mid}, origin position: ${it.position}, new startPosition: ${sourceClipStart}"
            )

            // Only the live clip's position changes. Sub clips the editor no longer has are
            // skipped.
            val editClip = EditorManager.getEditManager().getClipById(it.mid) ?: return@forEach
            editClip.position = sourceClipStart
        }
    }

    /**
     * Re-lays groups from the one whose main clip has this mid through to the last group. The main
     * clips themselves are not moved here, only their sub clips.
     */
    private fun moveFollowUpClip2(currentChangeClip: Clip<*>, groupsInfo: ArrayList<AISoldeLixGroupBean>) {
        AISoldeLixManager.instance.log("AISoldeLixManager", "moveFollowUpClip()")

        val currentBindGroupInfo = findGroupByMainClipMid(groupsInfo, currentChangeClip.mid)
        // A mid with no group gives -1, so nothing is moved.
        val firstNeedBindGroupClipIndex = groupsInfo.indexOf(currentBindGroupInfo)
        if (firstNeedBindGroupClipIndex < 0 || firstNeedBindGroupClipIndex > groupsInfo.size - 1) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "moveFollowUpClip(), out of index , firstNeedBindGroupClipIndex: $firstNeedBindGroupClipIndex"
            )
            return
        }

        // The running start begins at the live position of the changed clip, and each group then
        // adds its stored main length. The layout treats main clips as back to back, with no gaps.
        var mainClipCurrentPosition = currentChangeClip.position
        // Example: the changed clip is at 500 and the groups have lengths 100 and 60. Their sub
        // clips are placed relative to 500 and 600.
        for (currentBindGroupIndex in firstNeedBindGroupClipIndex..<groupsInfo.size) {
            val currentBindGroup = groupsInfo[currentBindGroupIndex]
            val mainClip = currentBindGroup.mainClip
            val mainClipLength = mainClip.trimRange.length()

            // 当前片段新的起始位置
            val mainClipNewPosition = mainClipCurrentPosition

            val subClips = currentBindGroup.subClipList
            if (CollectionUtils.isEmpty(subClips)) {
                // A group without sub clips still advances the running position, so later groups
                // stay aligned.
                mainClipCurrentPosition += mainClipLength
                continue
            }

            // 移动从轨道片段，对应的从轨道和主轨道的偏移量一致
            moveSubClips(
                subClips,
                mainClip,
                mainClipNewPosition.toInt(),
                currentBindGroupIndex == subClips.size - 1
            )

            // After the loop, overlaps on group tracks are cut back by fixOverlappingTrimRanges.
            mainClipCurrentPosition += mainClip.trimRange.length()
        }


        // 修复组合轨道上重叠的片段，保证其trimRange的合法性
        fixOverlappingTrimRanges()
    }
    // endregion

    // region 裁剪主轨道片段后的联动
    /**
     * 移动裁剪后的剪辑片段。
     *
     * @param trimType 裁剪类型。
     * @param trimMainClip 当前裁剪最终的主轨道片段。
     * @param afterTrimAllMainClipList 当前裁剪后的所有主轨道片段列表。
     * @param groupsInfo 组绑定信息列表。
     */
    fun onClipTrimmed(
        trimType: Int,
        trimMainClip: Clip<*>,
        afterTrimAllMainClipList: List<Clip<*>>,
        groupsInfo: ArrayList<AISoldeLixGroupBean>
    ) {
        AISoldeLixManager.instance.log("AISoldeLixManager", "moveTrimClip(), trimType: $trimType")
        // Re-fetched by mid, because the list holds live clip objects. Unlike the other callbacks,
        // this list is not sorted here, so its order is taken as given.
        val currentChangeClipNewClip = EditorManager.getEditManager().getClipById(trimMainClip.mid)
        val currentChangeClipIndex = afterTrimAllMainClipList.indexOf(currentChangeClipNewClip)
        // When the clip is not found, indexOf gives -1 and the walk starts from index 0.
        if (currentChangeClipIndex == afterTrimAllMainClipList.size - 1) {
            AISoldeLixManager.instance.log(
                "AISoldeLixManager",
                "moveTrimClip(), trim left, current change clip is last position, no need reset group info"
            )
            return
        }

        // 跟随此变化片段的后一个片段进行联动
        moveFollowUpClip2(afterTrimAllMainClipList[currentChangeClipIndex + 1], groupsInfo)
    }
    // endregion

    private fun sortClipsByPosition(list: List<Clip<*>>) {
        // Collections.sort is stable, so clips with equal positions keep their relative order.
        Collections.sort(list) { o1, o2 ->
            compareByPosition(o1, o2)
        }
    }
}
