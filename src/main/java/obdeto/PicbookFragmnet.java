/*
 * Shows the picture-book home screen: a two-page ViewPager with a bought-books page at position 0
 * and an all-books page at position 1, custom tabs, a toolbar edit button, a reading-level filter
 * popup and a book-recommendation dialog. onCreateView finds the views and then runs init, which
 * picks a level code, builds the tabs and adapter, wires the listeners and asks the presenter for
 * popup info; the answer comes back through showGetBookDialog. The fields editMode, levelCode and
 * clickTagPrePosition are shared by the toolbar button, the EventBus handlers and the popup. The
 * edit button at toolbar slot 4 is shown only on page 0 when that page has books.
 */
package obdeto;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.ellabook.project.base.HttpHomeInfo;
import com.ellabook.project.base.mvp.EllaBaseFragment;
import com.ellabook.project.base.storage.SPConstantConfig;
import com.ellabook.project.base.storage.SPSaveManager;
import com.ellabook.project.base.ui.StatusBarHelper;
import com.ellabook.project.base.ui.theme.dialog.DialogHelper;
import com.ellabook.project.base.ui.theme.widget.Toolbar;
import com.ellabook.project.base.util.device.ScreenUtil;
import com.ellabook.project.ellareader.bean.picbook.HttpPicBookPopInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.zyyoona7.lib.EasyPopup;

import obdeto.data.HttpPicBookInfo;
import obdeto.list.PicBookAllListFragment;
import obdeto.list.PicBookBuyListFragment;
import obdeto.picbook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绘本列表首页
 */

public class PicbookFragmnet extends EllaBaseFragment<PicbookContract.IPresent> implements PicbookContract.IView
{
    /**
     * These values are passed under the "type" key in the page arguments; TYPE_ALL is also passed
     * when the all-books list is reloaded after a level is picked.
     */
    public static final String TYPE_BUY = "BUY";
    public static final String TYPE_COMMAND = "COMMAND";
    public static final String TYPE_ALL = "ALL";

    /**
     * Marked nullable because the layout may lack a toolbar; every toolbar access in
     * updateRightEditButton and init checks it first.
     */
    @Nullable
    Toolbar toolbar;

    SmartTabLayout smartTabLayout;
    View vSmartBottomLine;

    ViewPager viewPager;
    /**
     * Written on each call of the tab provider, so these hold the views of the most recently
     * created tab; the tab-click and popup-dismiss code change ivTabIcon through this field.
     */
    private View tabView;
    private TextView tvTabTitle;
    private ImageView ivTabIcon;
    /**
     * Stays null until init runs; getPage can still return null for a page whose fragment is not
     * yet created, so callers check the result.
     */
    private FragmentPagerItemAdapter fragmentPagerItemAdapter = null;
    /**
     * Read and changed only by onEditModeClick; forced back to false whenever the bought page has
     * no books.
     */
    private boolean editMode;
    /**
     * Built on the first call to showLevelEasyPopup and reused afterwards, so its tag listeners
     * are attached once.
     */
    private EasyPopup selectLevelPopup;
    /**
     * -1 means no level tag is highlighted yet; showLevelEasyPopup sets it to 0 when the popup is
     * built, and afterwards it holds the index of the tag shown in purple.
     */
    private int clickTagPrePosition = -1;
    /**
     * Starts at "0" and is replaced in init; after a popup pick it holds "" for the first tag or
     * the tag index as text.
     */
    private String levelCode = "0";

    @Override
    protected PicbookContract.IPresent createPresenter()
    {
        return new PicbookPresent(this);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so both subscriber methods receive events for
        // the whole life of the fragment and the bus does not keep it after destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Forces edit mode off through onEditModeClick(false); that call does nothing unless the
     * bought page is current and its fragment exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAction(EditDoneEvent event)
    {
        onEditModeClick(false);
    }

    /**
     * The bought list posts an HttpPicBookInfo after each load ("ALL" with books, "EMPTY" without),
     * so the edit button shows only while that list has books.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyListLoaded(HttpPicBookInfo event)
    {
        // Uses the current page, not the event, so a load that arrives while the all page is shown
        // keeps the button hidden.
        updateRightEditButton(viewPager.getCurrentItem());
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Reapplies the dark status-bar text each time the fragment is shown again, matching what
        // onCreateView sets.
        if(!hidden)
        {
            StatusBarHelper.setStatusTextColor(true, getActivity());
        }
    }

    private void injectView(View view)
    {
        toolbar = view.findViewById(R.id.toolbar);
        smartTabLayout = view.findViewById(R.id.smartTabLayout);
        vSmartBottomLine = view.findViewById(R.id.vSmartBottomLine);
        viewPager = view.findViewById(R.id.viewPager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // injectView must run before init, because init dereferences smartTabLayout and viewPager
        // without null checks.
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_picbook, container, false);
        injectView(contentView);
        StatusBarHelper.setStatusTextColor(true, getActivity());
        init();

        return contentView;
    }

    @Override public void showGetBookDialog(HttpPicBookPopInfo picBookPopInfo)
    {
        showBookDialog(picBookPopInfo);
    }

    private void init()
    {

        editMode = false;

        // Level code fallback: a saved "user_level" wins; else a non-empty home-page level; else
        // "0". For example, with no saved value and a home level of "2", levelCode becomes "2".
        String lexilLevelTemp = SPSaveManager.getInstance(getContext()).getInfo("user_level");

        if (!TextUtils.isEmpty(lexilLevelTemp))
        {
            levelCode = lexilLevelTemp;
        }
        else
        {
            HttpHomeInfo httpHomeInfo = SPConstantConfig.getHomePageInfo(getContext());

            if (httpHomeInfo != null)
            {
                if (!TextUtils.isEmpty(httpHomeInfo.level))
                {
                    levelCode = httpHomeInfo.level;
                }
                else
                {
                    levelCode = "0";
                }
            }
            else
            {
                levelCode = "0";
            }
        }


        if(toolbar != null)
        {
            StatusBarHelper.toolbarStatusWithElevation(getContext(), toolbar);
            StatusBarHelper.setStatusTextColor(true, getActivity());
            // Passing null to onEditModeClick makes the button toggle between the edit and finish
            // states.
            toolbar.setText(4,  getString(R.string.picbook_text_right_edit));
            toolbar.setTextColor(4, "#9b9b9b");
            toolbar.setClickListener(4, new View.OnClickListener()
                                 {
                                     @Override
                                     public void onClick(View v)
                                     {
                                         onEditModeClick(null);
                                     }
                                 }
            );
        }
        // Only positions 0 and 1 get a title; the arrow icon is hidden on the bought tab and
        // visible on the all tab, which opens the level popup.
        smartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider()
        {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter)
            {
                tabView = LayoutInflater.from(getContext()).inflate(R.layout.custom_picbook_tab_3, null);
                tvTabTitle = tabView.findViewById(R.id.tvTabTitle);
                ivTabIcon = tabView.findViewById(R.id.ivTabIcon);

                switch (position)
                {
                    case 0:
                        tvTabTitle.setText(R.string.picbook_custom_tab_buy);
                        ivTabIcon.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tvTabTitle.setText(R.string.picbook_custom_tab_all);
                        ivTabIcon.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                return tabView;
            }
        });

        // Each page gets its level and type through its arguments; the all page gets an empty
        // level, the same value a pick of the first popup tag ("全部") produces.
        Bundle buyBundle = new Bundle();
        buyBundle.putString("levelCode", levelCode);
        buyBundle.putString("type", TYPE_BUY);

        Bundle recommendBundle = new Bundle();
        recommendBundle.putString("levelCode", levelCode);
        recommendBundle.putBoolean("isRecommend", true);
        recommendBundle.putString("type", TYPE_COMMAND);

        Bundle allBundle = new Bundle();
        allBundle.putString("levelCode", "");
        allBundle.putString("type", TYPE_ALL);

        // The page order here (bought at 0, all at 1) is assumed by the casts and indexes in
        // onEditModeClick, updateRightEditButton and the popup handler; reordering pages would
        // break those casts.
        fragmentPagerItemAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(),
                FragmentPagerItems.with(getContext())
                        .add(R.string.picbook_custom_tab_buy, PicBookBuyListFragment.class, buyBundle)
                        .add(R.string.picbook_custom_tab_all, PicBookAllListFragment.class, allBundle)
                        .create());

        // A limit of 3 is above the two pages, so once created, neither page fragment is destroyed
        // while the other is shown.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(fragmentPagerItemAdapter);
        smartTabLayout.setViewPager(viewPager);
        // Tab clicks update the edit button first; clicking the all tab also opens the popup even
        // when that page is already current.
        smartTabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener()
        {
            @Override
            public void onTabClicked(int position)
            {
                updateRightEditButton(position);
                // the "all" tab opens the level filter popup
                if (position == 1)
                {
                    ivTabIcon.setImageResource(R.drawable.ic_picbook_tab_up);
                    showLevelEasyPopup();
                }
            }
        });

        // Swipes change pages without a tab click, so the edit button is also updated here on
        // every page selection.
        smartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                updateRightEditButton(position);

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // Called last, after the pager is ready, because the dialog shown in response can switch
        // the pager to page 1.
        getPresenter().doGetBookPopupInfoAction(this);
    }





    /**
     * 监听右边编辑按钮的点击事件
     */
    public void onEditModeClick(@Nullable Boolean targetEditMode)
    {
        // A null targetEditMode toggles edit mode, and a value forces it. Nothing happens unless
        // the bought page (position 0) is current and its fragment exists. With no books, edit
        // mode ends and the toolbar and list are put back to the non-editing look whatever was asked.
        if(viewPager.getCurrentItem() ==0)
        {
            // Safe only while page 0 is the bought-list fragment; the size check below decides
            // between honoring the request and resetting.
            PicBookBuyListFragment picBookListFragment = (PicBookBuyListFragment) fragmentPagerItemAdapter.getPage(0);
            if (picBookListFragment != null)
            {
                if(picBookListFragment.getPicBookInfoSize() > 0)
                {
                    if(targetEditMode == null)
                    {
                        editMode = !editMode;
                    }
                    else
                    {
                        editMode = targetEditMode;
                    }
                    if(editMode)
                    {
                        toolbar.setText(4,  getString(R.string.picbook_text_right_finish));
                        toolbar.setTextColor(4, "#7C70E6");
                        picBookListFragment.showDeleteAllLayout(true);
                        picBookListFragment.updateEditImgVisiable(1);
                    }
                    else
                    {
                        toolbar.setText(4,  getString(R.string.picbook_text_right_edit));
                        toolbar.setTextColor(4, "#9b9b9b");
                        picBookListFragment.showDeleteAllLayout(false);
                        picBookListFragment.updateEditImgVisiable(0);
                    }

                    // The host activity learns of every mode change only if it implements
                    // OnEditChangeListener; otherwise the change stays local.
                    if (getContext() instanceof OnEditChangeListener)
                    {
                        ((OnEditChangeListener) getContext()).onModeChange(editMode);
                    }
                }
                else
                {
                    editMode = false;
                    toolbar.setText(4,  getString(R.string.picbook_text_right_edit));
                    toolbar.setTextColor(4, "#9b9b9b");
                    picBookListFragment.showDeleteAllLayout(false);
                    picBookListFragment.updateEditImgVisiable(0);
                    if (getContext() instanceof OnEditChangeListener)
                    {
                        ((OnEditChangeListener) getContext()).onModeChange(editMode);
                    }
                }
            }
        }
    }

    /**
     * The button shows only when position is 0, the bought fragment exists and it holds at least
     * one book. For example, position 0 with zero books hides it, and position 1 always hides it.
     */
    private void updateRightEditButton(int position)
    {
        if (position == 0)
        {
            PicBookBuyListFragment picBookListFragment = (PicBookBuyListFragment) fragmentPagerItemAdapter.getPage(0);
            if(picBookListFragment == null)
            {
                if(toolbar != null)
                {
                    toolbar.setRightVisiable(4, false);
                }
            }
            else
            {
                if(toolbar != null)
                {
                    if(picBookListFragment.getPicBookInfoSize() > 0)
                    {
                        toolbar.setRightVisiable(4, true);
                    }
                    else
                    {
                        toolbar.setRightVisiable(4, false);
                    }
                }
            }
        }
        else
        {
            if(toolbar != null)
            {
                toolbar.setRightVisiable(4, false);
            }

        }
    }

    /**
     * Nothing is shown for a null info object or when needPopup is false.
     */
    public void showBookDialog(HttpPicBookPopInfo picBookPopInfo)
    {

        if (picBookPopInfo != null)
        {
            if (picBookPopInfo.needPopup)
            {
                View bookContentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_home_book, null);
                TextView tvBookTip = bookContentView.findViewById(R.id.tvBookTip);
                TextView tvBookCount = bookContentView.findViewById(R.id.tvBookCount);
                ImageView ivCloseDialog = bookContentView.findViewById(R.id.ivCloseDialog);
                TagContainerLayout tagContainerLayout = bookContentView.findViewById(R.id.tagContainerLayout);

                tvBookTip.setText("Hello " + picBookPopInfo.name);
                // With picBookNum 12 the text reads "12本绘本已经放在你推荐里".
                tvBookCount.setText(picBookPopInfo.picBookNum+"本绘本已经放在你推荐里");
                // The tag names come from a string resource, and the four color triples are handed
                // to the tag layout along with them.
                List<String> tagNames = Arrays.asList(getResources().getStringArray(R.array.book_default_tag_text));
                List<int[]> tagColorArrayList = new ArrayList<>();
                int[] color1 = {Color.parseColor("#FFEEEE"), Color.parseColor("#FF7288"), Color.parseColor("#FF7288")};
                int[] color2 = {Color.parseColor("#E9FCDC"), Color.parseColor("#61CB15"), Color.parseColor("#61CB15")};
                int[] color3 = {Color.parseColor("#EEF6FF"), Color.parseColor("#3391FF"), Color.parseColor("#3391FF")};
                int[] color4 = {Color.parseColor("#F2F1FF"), Color.parseColor("#7C70E6"), Color.parseColor("#7C70E6")};
                tagColorArrayList.add(color1);
                tagColorArrayList.add(color2);
                tagColorArrayList.add(color3);
                tagColorArrayList.add(color4);

                tagContainerLayout.setTags(tagNames, tagColorArrayList);
                DialogHelper bookDialog = new DialogHelper.DialogBuilder(getActivity())
                        .setCustomView(bookContentView)
                        .setPopType(0)
                        .build();

                // Closing the dialog also switches the pager to the all-books page before
                // dismissing.
                ivCloseDialog.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        viewPager.setCurrentItem(1);
                        if (bookDialog != null)
                        {
                            bookDialog.dismiss();
                        }
                    }
                });

                bookDialog.show(getFragmentManager());
            }
        }
    }


    /**
     * The popup is built once; later calls only show it again, keeping the tag highlight and
     * clickTagPrePosition from earlier picks.
     */
    private void showLevelEasyPopup()
    {
        if (selectLevelPopup == null)
        {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_lexi_level_select, null);
            TagContainerLayout tagContainerLayout = view.findViewById(R.id.tagContainerLayout);
            RelativeLayout rlBackGroundLayout = view.findViewById(R.id.rlBackGroundLayout);

            List<String> tagNames = Arrays.asList(getResources().getStringArray(R.array.lexi_level_select));
            tagContainerLayout.setTags(tagNames);
            tagContainerLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    TagView tagView = tagContainerLayout.getTagView(position);
                    tagView.setTagBorderColor(getResources().getColor(R.color.color_7C70E6));
                    tagView.setTagTextColor(getResources().getColor(R.color.color_7C70E6));
                    tagView.postInvalidate();

                    // Highlight bookkeeping: the tapped tag turns purple and the previously
                    // highlighted tag turns grey. For example, with tag 0 highlighted, tapping tag
                    // 2 greys tag 0 and sets the index to 2; tapping tag 2 again changes nothing.
                    if (clickTagPrePosition == -1) {
                        clickTagPrePosition = position;
                    } else {
                        if (clickTagPrePosition != position) {
                            TagView preTagView = tagContainerLayout.getTagView(clickTagPrePosition);
                            preTagView.setTagBorderColor(getResources().getColor(R.color.color_9b));
                            preTagView.setTagTextColor(getResources().getColor(R.color.color_9b));
                            preTagView.postInvalidate();
                            clickTagPrePosition = position;
                        }

                    }

                    // The popup closes before the reload, and its dismiss listener turns the tab
                    // arrow back down.
                    selectLevelPopup.dismiss();
                    // Position maps to level: 0 gives "" (all levels), and 3 gives "3", which also
                    // sets the tab title to "LV3".
                    if (position == 0) {
                        levelCode = "";
                    } else {
                        levelCode = position + "";
                    }

                    // The new level is stored on the all-books page and that list is reloaded with
                    // type ALL; if the page fragment does not exist yet, only the tab title
                    // changes.
                    PicBookAllListFragment picBookListFragment = (PicBookAllListFragment) fragmentPagerItemAdapter.getPage(1);
                    if (picBookListFragment != null) {
                        picBookListFragment.setLevelCode(levelCode);
                        picBookListFragment.getPicBookList(levelCode, TYPE_ALL, true);
                    }

                    ((TextView) smartTabLayout.getTabAt(1).findViewById(R.id.tvTabTitle)).setText(position == 0 ? "全部" : "LV" + position);
                }

                @Override
                public void onTagLongClick(int position, String text) {

                }

                @Override
                public void onSelectedTagDrag(int position, String text) {

                }

                @Override
                public void onTagCrossClick(int position) {

                }
            });
            // Tapping the background area of the popup view closes the popup without changing the
            // level.
            rlBackGroundLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectLevelPopup.dismiss();
                }
            });

            // At build time the first tag is highlighted and recorded, so the first pick greys it
            // unless the pick is the first tag again.
            clickTagPrePosition = 0;
            TagView tagView = tagContainerLayout.getTagView(clickTagPrePosition);
            tagView.setTagBorderColor(getResources().getColor(R.color.color_7C70E6));
            tagView.setTagTextColor(getResources().getColor(R.color.color_7C70E6));
            tagView.postInvalidate();

            selectLevelPopup = new EasyPopup(getContext())
                    .setContentView(view)
                    .setWidth(ScreenUtil.getDeviceWidth(getContext()))
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0)
                    .setDimColor(Color.parseColor("#99000000"))
                    .createPopup();
            // Resets the arrow that the tab-click handler turned up, whether the popup closes by a
            // pick, a background tap or an outside touch.
            selectLevelPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    ivTabIcon.setImageResource(R.drawable.ic_picbook_tab_down);
                }
            });
        }

        // The popup opens only when the line under the tab bar was found.
        if (vSmartBottomLine != null)
        {
            selectLevelPopup.showAtAnchorView(vSmartBottomLine, 2, 0, 0, 0);
        }
    }

    /**
     * Implemented by the host activity to learn every change of edit mode made in onEditModeClick.
     */
    public interface OnEditChangeListener
    {

        void onModeChange(boolean isEditMode);
    }
}
