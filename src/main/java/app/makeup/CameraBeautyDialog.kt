/*
 * Hosts a two-tab bottom panel that edits live camera beauty and makeup effects through one shared
 * seek bar. Each list fragment reports a picked MakeupItem, and the dialog stores it as
 * currentItem and moves the seek bar to the item's sortOrder. Every seek change writes sortOrder
 * back and sends it through dispatchItemValue, which routes by category to one of three effect
 * objects fetched from the effect manager by index; each apply step then re-selects that effect's
 * texture and calls onDone on the effect handler to refresh the preview. initData fetches the
 * effect objects, sets their starting values once per instance and copies effect values back into
 * the beauty items' sortOrder. The remove and reset buttons act on whichever tab is selected.
 */
package app.makeup

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import app.log.LogDispatcher
import app.sticker.state.ParamBeautyGpu
import app.sticker.state.ParamFacialShape
import app.sticker.state.ParamMakeup
import app.ui.base.CameraBaseDialogFragment
import app.sticker3.ResourceUtils
import com.soldaza.R
import com.soldaza.phone.ui.view.CalibrationSeekBar
import com.google.android.material.tabs.TabLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.makeup.MakeupDataSource.MakeupGroup
import app.makeup.MakeupDataSource.MakeupGroup.MakeupItem

/**
 * 美颜Dialog(美颜 + 美妆)
 */

class CameraBeautyDialog : CameraBaseDialogFragment() {
    //tab布局
    private lateinit var tabLayout: TabLayout

    //viewPager 用于保存美颜 美妆Fragment
    private lateinit var viewPager: ViewPager2

    //SeekBar
    private lateinit var seekBarContent: ConstraintLayout
    /**
     * One slider serves both tabs; what it edits is decided by currentItem, not by the tab.
     */
    private lateinit var seekBar: CalibrationSeekBar
    /**
     * Shows the current value and slides along the bar by changing its horizontal bias in
     * updateProgressText.
     */
    private lateinit var progressText: TextView
    private lateinit var seekBarStartText: TextView
    private lateinit var seekBarEndText: TextView
    /**
     * While held, the press listener is told true; on release or cancel it is told false.
     */
    private lateinit var compareView: ImageView

    //remove / reset
    private lateinit var removeText: TextView
    private lateinit var resetText: TextView

    //adapter
    private  lateinit var beautyAdapter: BeautyPagerAdapter
    /**
     * Position 0 holds the beauty list and position 1 the makeup list, matching the tab positions
     * that other code uses to index into this list.
     */
    private lateinit var fragments: ArrayList<BeautyListFragment>

    /**
     * Captured in initViews and reused when the fragments load their groups.
     */
    private lateinit var hostContext: Context

    //beauty fields
    private var beautyFilter: ParamBeautyGpu? = null

    //makeup fields
    private var makeupFilter: ParamFacialShape? = null
    private var makeupOverlay: ParamMakeup? = null
    /**
     * The item the seek bar is editing. It stays null until a list reports a selection, so until
     * then moving the bar only updates the text.
     */
    private var currentItem: MakeupItem? = null

    //compare view press status listener
    private var pressListener: OnPressListener? = null

    //索引
    private var beautyIndex: Int = 0
    /**
     * beautyIndex and makeupIndex are read by initData's getSticker calls and by the preview
     * refreshers, so their setters must run before the views are initialised for the stickers to
     * come from those slots.
     */
    private var makeupIndex: Int = 0
    /**
     * Kept on the instance, so recreating the views on the same dialog does not reapply the
     * starting effect values.
     */
    private var defaultsApplied = false

    /**
     * Group 0 of beautyList is the group that is synced, reset and defaulted; makeupList is walked
     * group by group in resetMakeup.
     */
    private lateinit var beautyList: List<MakeupGroup>
    private lateinit var makeupList: List<MakeupGroup>

    companion object {
        // Creates the dialog with an empty arguments bundle.
        fun newInstance() = CameraBeautyDialog().apply {
            arguments = Bundle().apply {
            }
        }
    }

    /**
     * Implemented by the host to react to the compare button being held or released.
     */
    interface OnPressListener {
        fun onPressed(isPressed: Boolean)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initViews() {
        hostContext = requireContext()

        seekBarStartText = rootView.findViewById(R.id.shape_text_start)
        seekBarEndText = rootView.findViewById(R.id.shape_text_end)

        // Starts the labels at the 0 to 100 scale before any item is chosen.
        updateSeekBarLabelsText(true)

        progressText = rootView.findViewById(R.id.tv_progress_number)

        compareView = rootView.findViewById(R.id.iv_compare)
        compareView.setOnTouchListener { view: View, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressListener?.onPressed(true)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    pressListener?.onPressed(false)
                }

            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return@setOnTouchListener false
        }

        removeText = rootView.findViewById(R.id.tv_remove)
        // Position 0 resets the beauty values and position 1 clears every makeup overlay.
        removeText.setOnClickListener { view ->
            when (tabLayout.selectedTabPosition) {
                //美颜
                0 -> resetBeauty()
                //美妆
                1 -> resetMakeup()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

        resetText = rootView.findViewById(R.id.tv_reset)
        resetText.setOnClickListener {
            // Only the beauty tab has a defaults action; the tab listener also hides this button
            // on other tabs.
            when (tabLayout.selectedTabPosition) {
                0 -> {
                    applyDefaults()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }


        // initData must come last. Its first addTab auto-selects that tab, firing onTabSelected,
        // which uses viewPager, resetText and seekBarContent, so all three must already be
        // assigned.
        initViewPager(rootView)
        initTabs(rootView)
        initSeekBar(rootView)
        initData()
    }


    /**
     * 设置美颜 美妆 seekBar progress
     */
    private fun updateProgressText(progress: Float) {
        // Regular items show the raw 0 to 100 value. Other items are shown shifted down by 50 to
        // fit the -50 to 50 labels, so progress 75 reads "25".
        val isVisible = MakeupDataSource.INSTANCE.isRegularItem(currentItem)
        if (isVisible) {
            progressText.text = progress.toInt().toString()
        } else {
            progressText.text = (progress.toInt() - 50).toString()
        }
        val layoutParams =
            progressText.layoutParams as ConstraintLayout.LayoutParams
        // Places the label over the thumb: progress 75 on a bar with max 100 gives bias 0.75.
        layoutParams.horizontalBias = progress * 1.0f / seekBar.max
        progressText.layoutParams = layoutParams
    }

    /**
     * 创建 美颜 美妆 fragment, 如果有新模块需要在这里实例化并添加给 viewPager
     */
    private fun initFragments() {
        // The beauty groups come from loadGroups, while the makeup groups below come from
        // loadConfigGroups and load their items straight away.
        beautyList = MakeupDataSource.INSTANCE.loadGroups(hostContext)
        val beautyFragment = BeautyListFragment().apply {
            setGroup(1, beautyList)
            setItemChangeListener(object : BeautyListFragment.ItemChangeListener {
                override fun onItemSelected(item: MakeupItem) {
                    seekBarContent.visibility = View.VISIBLE
                    currentItem = item
                    currentItem?.let { selected ->
                        val isFilter = MakeupDataSource.INSTANCE.isRegularItem(item)
                        updateSeekBarLabelsText(isFilter)
                        // Setting progress fires onProgressChanged when the value changes, which
                        // writes sortOrder back and dispatches it to the effect, so picking an
                        // item reapplies its value.
                        seekBar.progress = selected.sortOrder
                        // Only category 8224 items swap overlay textures on selection; other
                        // categories only change the adjusted value.
                        if (selected.category == 8224) {
                            applyOverlayItem(selected)
                        }
                    }
                    // Called again explicitly because onProgressChanged does not fire when the new
                    // progress equals the old one.
                    updateProgressText(seekBar.progress.toFloat())
                }
            })
        }

        makeupList = MakeupDataSource.INSTANCE.loadConfigGroups(hostContext, false).onEach { it.loadItems(hostContext) }
        val makeupFragment = BeautyListFragment().apply {
            setGroup(2, makeupList)
            setItemChangeListener(object : BeautyListFragment.ItemChangeListener {
                override fun onItemSelected(item: MakeupItem) {
                    seekBarContent.visibility = View.VISIBLE
                    currentItem = item
                    currentItem?.let { selected ->
                        if (item.name == "none") {
                            seekBarContent.visibility = View.INVISIBLE
                        }
                        updateSeekBarLabelsText(true)
                        seekBar.progress = selected.sortOrder
                        if (selected.category == 8224) {
                            applyOverlayItem(selected)
                        }
                    }
                    updateProgressText(seekBar.progress.toFloat())
                }
            })
        }

        // Must be filled before initViewPager hands the list to the adapter.
        fragments = ArrayList<BeautyListFragment>()
        fragments.add(beautyFragment)
        fragments.add(makeupFragment)
    }

    /**
     * 创建 tab
     */
    private fun createTab(title: String): TabLayout.Tab {
        val tab = tabLayout.newTab()
        tab.text = title
        val inflater = LayoutInflater.from(tabLayout.context)
        // Inflated without attaching, because the tab takes ownership of the view as its custom
        // view.
        val customView = inflater.inflate(
            R.layout.tab_bottom_beauty_makeup,
            tabLayout,
            false
        )
        tab.customView = customView
        customView.findViewById<TextView>(R.id.tv_market_resource_list_text).text = title
        return tab
    }

    /**
     * Copies the live filter value into the item as a 0 to 100 progress, the inverse of
     * dispatchItemValue's division by 100. For example, getValue 0.5 gives 50, and fractions are
     * truncated.
     */
    private fun syncFilterValues(item: MakeupItem) {
        beautyFilter ?: return
        if (item.typeId == 1) {
            item.sortOrder = (beautyFilter!!.getValue(0) * 100).toInt()
        } else if (item.typeId == 2) {
            item.sortOrder = (beautyFilter!!.getValue(1) * 100).toInt()
        }
    }

    /**
     * Copies each effect level into the item's sortOrder for the slider. Does nothing until
     * makeupFilter is fetched.
     */
    private fun syncMakeupValues(item: MakeupItem) {
        makeupFilter ?: return
        // 双向调节的项在 -100~100 与 0~100 之间换算
        when (item.typeId) {
            3 -> item.sortOrder = makeupFilter!!.getLevel(0)
            4 -> item.sortOrder = makeupFilter!!.getLevel(1)
            5 -> item.sortOrder = makeupFilter!!.getLevel(2)
            // Two-sided levels run from -100 to 100 and map onto 0 to 100: level -40 gives (-40 +
            // 100) / 2 = 30, and applyMakeupValue maps 30 back to 30 * 2 - 100 = -40. Odd levels
            // lose one to integer division, so -39 also gives 30.
            6 -> item.sortOrder = (makeupFilter!!.getLevel(3) + 100) / 2
            7 -> item.sortOrder = makeupFilter!!.getLevel(4)
            8 -> item.sortOrder = (makeupFilter!!.getLevel(5) + 100) / 2
            9 -> item.sortOrder = (makeupFilter!!.getLevel(6) + 100) / 2
            10 -> item.sortOrder = (makeupFilter!!.getLevel(7) + 100) / 2
            11 -> item.sortOrder = makeupFilter!!.getLevel(8)
        }
    }

    private fun loadInitialValues() {
        // Each item passes through both sync methods, and its typeId matches at most one branch
        // across them. Items are changed in place, so the fragment holding the same list sees the
        // new values.
        val beautyGroup = beautyList[0]
        val beautyItems = beautyGroup.items
        for (item in beautyItems) {
            syncFilterValues(item)
            syncMakeupValues(item)
        }
        // Asks the list to show group 1, the same id it was given in setGroup.
        fragments[0].showGroup(1)
    }

    /**
     * 初始化 美颜 美妆 viewPager
     */
    private fun initViewPager(rootView: View) {
        viewPager = rootView.findViewById(R.id.vp_camera_beauty)
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the tab bar in step with the page.
                tabLayout.selectTab(tabLayout.getTabAt(position))
            }
        })
        initFragments()
        beautyAdapter = BeautyPagerAdapter(this@CameraBeautyDialog, viewPager)
        // initFragments above must have filled fragments before the adapter receives them.
        beautyAdapter?.setItems(fragments)
        viewPager.adapter = beautyAdapter
        // The pager does not save or restore its own state.
        viewPager.isSaveEnabled = false
        // disable scroll
        viewPager.isUserInputEnabled = false
    }

    /**
     * 初始化 seekBar
     */
    private fun initSeekBar(rootView: View) {
        seekBarContent = rootView.findViewById(R.id.camera_beauty_seekbar_content)
        seekBar = rootView.findViewById(R.id.sb_progress)
        // Starting progress before any item is chosen.
        seekBar.progress = 50
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so changes made in code are applied to the effects too.
                currentItem?.let { selected ->
                    selected.sortOrder = progress
                    if (selected.groupName == "group_name_beauty") {
                        // Beauty items also push the value to the first list fragment.
                        fragments[0].setProgress(progress)
                    }
                    dispatchItemValue(selected)
                }
                updateProgressText(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            @SensorsDataInstrumented
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
            }
        })
    }

    /**
     * 初始化tabs
     */
    private fun initTabs(rootView: View) {
        tabLayout = rootView.findViewById(R.id.tab_layout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            @SensorsDataInstrumented
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Switching tabs turns the pager, which is not swipeable, and hides the slider
                // until an item is picked on the new page.
                viewPager.currentItem = tab.position
                if (tab.position == 0) {
                    resetText.visibility = View.VISIBLE
                } else {
                    resetText.visibility = View.GONE
                }
                seekBarContent.visibility = View.INVISIBLE
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * 初始化 需要的 素材 和 filter
     */
    private fun initData() {
        // The first tab added to an empty TabLayout is selected automatically, which runs
        // onTabSelected and opens page 0.
        tabLayout.addTab(createTab(ResourceUtils.getResourcesString(R.string.camera_gx_beauty)))
        tabLayout.addTab(createTab(ResourceUtils.getResourcesString(R.string.camera_gx_makeup)))

        // The nullable cast gives null when no sticker is returned, but it throws if a different
        // non-null type comes back.
        beautyFilter = getEffectManager()?.getSticker(dialogType) as ParamBeautyGpu?
        beautyFilter?.takeIf { !defaultsApplied }?.let {
            // 0.50 corresponds to sortOrder 50 once loadInitialValues copies it back, which is the
            // same value applyDefaults assigns to typeIds 1 and 2.
            it.setValue(0, 0.50f)
            it.setValue(1, 0.50f)
            getEffectManager()?.selectTexture(dialogType)
        }

        // This sticker is fetched from the beautyIndex slot, so setBeautyIndex decides which
        // effect receives the shape levels.
        makeupFilter = getEffectManager()?.getSticker(beautyIndex)
                as ParamFacialShape?
        makeupFilter?.takeIf { !defaultsApplied }?.let {
            // Level 30 on slots 2 and 1 matches applyDefaults' 30 for typeIds 5 and 4 in category
            // 8241.
            it.setLevel(2, 30)
            it.setLevel(1, 30)
        }

        makeupOverlay = getEffectManager()?.getSticker(makeupIndex)
                as ParamMakeup?
        if (!defaultsApplied) makeupOverlay?.setResource(10, "makeup/teethwhiten/default/m.png")
        // The defaults go on once: the panel opened again shows what was set since.
        defaultsApplied = true
        // Must run after the effect objects are fetched, because the sync methods return early
        // while they are null.
        loadInitialValues()
    }

    /**
     * 重置美颜数据
     */
    private fun resetBeauty() {
        val defaultGroup = beautyList[0]
        val items = defaultGroup.items
        for (item in items) {
            val typeId = item.typeId
            val category = item.category
            val isFilter = MakeupDataSource.INSTANCE.isRegularItem(item)
            // Regular items go to 0, while others go to 50, the middle of the bar, which reads "0"
            // on the -50 to 50 scale.
            if (isFilter) {
                item.sortOrder = 0
            } else {
                item.sortOrder = 50
            }
            // Category 8224 items also have their overlay slot cleared.
            if (category == 8224) {
                makeupOverlay?.setResource(typeId, null)
            }
            dispatchItemValue(item)
        }

        fragments[0].showGroup(1)
        // Restores the slider to the current item's new value, which dispatches it again if the
        // value changed.
        currentItem?.let { seekBar.progress = it.sortOrder }
    }

    /**
     * 重置美妆数据
     */
    private fun resetMakeup() {
        // Each group is reset to its first entry, and a throwaway "none" item carrying the group's
        // type is passed through applyOverlayItem to clear that group's texture slots.
        for (group in makeupList) {
            group.selectedIndex = 0
            val noneItem = MakeupItem()
            noneItem.typeId = group.type
            noneItem.groupName = group.name
            noneItem.name = "none"
            noneItem.category = 8224
            applyOverlayItem(noneItem)
        }
        fragments[1].showGroup(2)
        seekBarContent.visibility = View.INVISIBLE
    }

    /**
     * 使用默认值
     */
    private fun applyDefaults() {
        val defaultGroup = beautyList[0]
        val items = defaultGroup.items
        for (item in items) {
            val typeId = item.typeId
            val category = item.category

            // Each value matches initData's starting state. For example, category 8208 typeId 1 at
            // 50 is dispatched as filter value 0.5, and category 8241 typeId 5 at 30 becomes
            // setLevel(2, 30). Two-sided types 6, 8, 9 and 10 at 50 map to level 0.
            if (category == 8208 &&
                (typeId == 1
                        || typeId == 2)
            ) {
                item.sortOrder = 50
            } else if (category == 8241 &&
                (typeId == 6
                        || typeId == 8
                        || typeId == 9 || typeId == 10)
            ) {
                item.sortOrder = 50
            } else if (category == 8241 &&
                (typeId == 5
                        || typeId == 4)
            ) {
                item.sortOrder = 30
            } else if (category == 8224 && typeId == 10) {
                item.sortOrder = 50
            } else {
                item.sortOrder = 0
            }
            // Only teeth keeps a default overlay resource. Every other makeup overlay slot in this
            // group is cleared.
            if (category == 8224 && typeId == 10) {
                makeupOverlay?.setResource(item.typeId, "makeup/teethwhiten/default/m.png")
            } else if (category == 8224) {
                makeupOverlay?.setResource(item.typeId, null)
            }
            // Each item is dispatched so the effects match the new sortOrder values.
            dispatchItemValue(item)
        }
        fragments[0].showGroup(1)
        // Updates the slider; this re-dispatches only when the value actually changes.
        currentItem?.let { seekBar.progress = it.sortOrder }
    }

    /**
     * Passing null stops press reports.
     */
    fun setOnPressListener(listener: OnPressListener?) {
        pressListener = listener
    }

    override fun onPause() {
        super.onPause()
        LogDispatcher.debug("CameraBeautyDialog", "onPause()")
    }

    override fun onResume() {
        super.onResume()
        LogDispatcher.debug("CameraBeautyDialog", "onResume()")
    }

    fun setBeautyIndex(newIndex: Int) {
        beautyIndex = newIndex
    }

    private fun applyFilterValue(progress: Float, item: MakeupItem) {
        var progress = progress
        // A zero or negative progress is raised to 0.000001, so the filter never receives exactly
        // zero. For example, sortOrder 0 arrives here as 0f and is sent as 0.000001.
        if (progress <= 0f) {
            progress = 0.000001f
        }
        beautyFilter?.let {
            if (item.typeId == 1) {
                it.setValue(0, progress)
            } else if (item.typeId == 2) {
                it.setValue(1, progress)
            }
        }
        refreshFilterPreview()
    }

    private fun applyMakeupValue(progress: Int, item: MakeupItem) {
        makeupFilter?.let {
            when (item.typeId) {
                3 -> it.setLevel(0, progress)
                4 -> it.setLevel(1, progress)
                5 -> it.setLevel(2, progress)
                // One-sided levels take progress as is, while two-sided ones widen it to -100 to
                // 100. For example, progress 75 becomes 75 * 2 - 100 = 50.
                6 -> it.setLevel(3, progress * 2 - 100)
                7 -> it.setLevel(4, progress)
                8 -> it.setLevel(5, progress * 2 - 100)
                9 -> it.setLevel(6, progress * 2 - 100)
                10 -> it.setLevel(7, progress * 2 - 100)
                11 -> it.setLevel(8, progress)
            }
            // Refreshes only when makeupFilter exists, unlike applyFilterValue, which always
            // refreshes.
            refreshBeautyPreview()
        }
    }

    private fun applyOverlayItem(item: MakeupItem) {
        makeupOverlay ?: return
        // Items with typeId -1 change no texture and do not refresh the preview.
        if (item.typeId == -1) {
            return
        }
        val isNone = "none" == item.name
        // Types 4 and 7 each fill three consecutive slots from one pick: for folder "x", type 4
        // sets "x/eyeshadow.png", a fixed file and "x/eyelash.png". Picking "none" clears all
        // three slots.
        if (item.typeId == 4) {
            if (!isNone) {
                makeupOverlay?.setResource(4, item.folder + "/eyeshadow.png")
                makeupOverlay?.setResource(
                    5,
                    "makeup/eyeshadow/MZH01/eye_light.png"
                )
                makeupOverlay?.setResource(6, item.folder + "/eyelash.png")
            } else {
                makeupOverlay?.setResource(4, null)
                makeupOverlay?.setResource(5, null)
                makeupOverlay?.setResource(6, null)
            }
        } else if (item.typeId == 7) {
            if (!isNone) {
                makeupOverlay?.setResource(7, item.folder + "/pupil.png")
                makeupOverlay?.setResource(8, item.folder + "/pupil_mask.png")
                makeupOverlay?.setResource(9, item.folder + "/pupil_reflect.png")
            } else {
                makeupOverlay?.setResource(7, null)
                makeupOverlay?.setResource(8, null)
                makeupOverlay?.setResource(9, null)
            }
        } else {
            // Every other type uses one slot, named by its typeId and loaded from the folder's
            // m.png, or cleared for "none".
            makeupOverlay?.setResource(item.typeId, if (isNone) null else item.folder + "/m.png")
        }
        refreshMakeupPreview()
    }

    private fun applyOverlayAlpha(progress: Float, item: MakeupItem) {
        makeupOverlay?.let {
            // Strength is keyed by typeId and arrives as progress / 100, so 40 becomes 0.4.
            it.setStrength(item.typeId, progress)
            refreshMakeupPreview()
        }
    }

    /**
     * Selects the sticker slot for the overlay effect and its preview refresh.
     */
    fun setMakeupIndex(newIndex: Int) {
        makeupIndex = newIndex
    }

    /**
     * Inflated by the base dialog into rootView, which initViews searches.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_camera_bottom_beauty
    }

    /**
     * 更新seekbar底部标签
     *
     * @param isFilter true 为 0~100，false 为 -50~50
     */
    private fun updateSeekBarLabelsText(isFilter: Boolean) {
        if (isFilter) {
            seekBarStartText.text = "0"
            seekBarEndText.text = "100"
        } else {
            seekBarStartText.text = "-50"
            seekBarEndText.text = "50"
        }
    }

    /**
     * The three refresh methods differ only in which texture index they select before calling
     * onDone.
     */
    private fun refreshFilterPreview() {
        getEffectManager()?.selectTexture(dialogType)
        getEffectHandler()?.onDone()
    }

    /**
     * Routes the item's 0 to 100 sortOrder by category. Categories 8224 and 8208 receive it
     * divided by 100, so 40 becomes 0.4, while 8241 receives the integer unchanged. Any other
     * category is ignored.
     */
    fun dispatchItemValue(item: MakeupItem) {
        val progress = item.sortOrder
        // category: 8224 美妆, 8208 美颜滤镜, 8241 脸型
        when (item.category) {
            8224 -> applyOverlayAlpha(progress * 1.0f / 100, item)
            8208 -> applyFilterValue(progress * 1.0f / 100, item)
            8241 -> applyMakeupValue(progress, item)
        }
    }

    private fun refreshBeautyPreview() {
        // Uses beautyIndex, the same slot makeupFilter was fetched from.
        getEffectManager()?.selectTexture(beautyIndex)
        getEffectHandler()?.onDone()
    }

    private fun refreshMakeupPreview() {
        // Uses makeupIndex, the same slot makeupOverlay was fetched from.
        getEffectManager()?.selectTexture(makeupIndex)
        getEffectHandler()?.onDone()
    }


}
