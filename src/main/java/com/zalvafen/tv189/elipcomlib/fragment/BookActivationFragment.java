/*
 * Shows a pager of book covers for a goods package, three books to a page, with a row of dots
 * marking the current page. onCreateView reads the product and goods data from the arguments, and
 * loadGoodsResources then fetches the package's books for the current user. Only a non-empty reply
 * leads initPages to build one dot and one page layout per page and attach the adapter and page
 * listener. BookPagerAdapter fills a page through bindPage when the pager asks for it, and
 * PageChangeListener moves the selected dot. Close and cancel finish the host activity, while
 * activation asks a DialogCardActivationActivity host to show its card page.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.util.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.activity.DialogCardActivationActivity;
import com.zalvafen.tv189.elipcomlib.beans.GoodsInfo;
import com.zalvafen.tv189.elipcomlib.beans.Product;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.e.resource.ResourceApi;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.GoodResource;
import com.tv189.edu.update.ilip.entity.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍激活引导fragment
 */
public class BookActivationFragment extends BaseFragment implements View.OnClickListener
{

    /**
     * Host activity captured in onCreate; initPages uses it to create the dot ImageViews.
     */
    private Context context;

    private Button cancelButton;

    private Button activationButton;

    private ImageView closeView;

    private View rootView;

    private ViewPager viewPager;

    /**
     * Inflater saved from onCreateView so that initPages, which runs later from the network
     * callback, can inflate page layouts.
     */
    private LayoutInflater inflater;

    private BookPagerAdapter pagerAdapter;

    /**
     * One inflated layout per page, in page order; its size is the adapter count and the modulus
     * used to map pager positions to layouts and dots.
     */
    private List<LinearLayout> pageLayouts;

    private int currentPosition = 0;

    /**
     * Index of the dot last marked selected by onPageSelected, so that the next selection can
     * reset it.
     */
    private int lastPosition = 0;

    /**
     * Books of the package as returned by the server; 1-based page p shows indices 3p-3 to 3p-1.
     */
    private List<Book> books;

    private UserInfoBean userInfo;

    private GoodsInfo.GoodsInfoData goodsInfoData;

    private Product product;

    /**
     * One dot per page, in the same order as pageLayouts.
     */
    private ArrayList<View> dotViews;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        context = (Context) getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // User info is read here because loadGoodsResources passes its user id to the request.
        userInfo = TMInfoClient.newInstance(getActivity()).getUserInfo();
        Bundle argumentBundle = getArguments();
        product = argumentBundle.getParcelable("cardProduct");
        goodsInfoData = argumentBundle.getParcelable("goodsInfoData");
        rootView = inflater.inflate(R.layout.fragment_book_activation, container, false);
        this.inflater = inflater;
        viewPager = (ViewPager) rootView.findViewById(R.id.vpkvmanger);
        closeView = (ImageView) rootView.findViewById(R.id.card_close);
        cancelButton = (Button) rootView.findViewById(R.id.card_btn_cancel);
        activationButton = (Button) rootView.findViewById(R.id.card_btn_activation);

        closeView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        activationButton.setOnClickListener(this);
        TextView titleBook = (TextView) rootView.findViewById(R.id.title_book);
        // goodsInfoData is used without a check, so the arguments must carry a "goodsInfoData"
        // parcelable.
        titleBook.setText(goodsInfoData.getGoodsName());
        titleBook.setTypeface(ElipApp.getInstance().getTypeface());
        // Without a product goods id, no request is made and null is returned, so the fragment has
        // no view.
        if (product != null && !TextUtils.isEmpty(product.getGoodsId()))
        {
            loadGoodsResources(product.getGoodsId());
        }
        else
        {
            return null;
        }
        return rootView;
    }

    /**
     * 获取资源包下面的资源
     */
    public void loadGoodsResources(final String goodsId)
    {
        new ResourceApi().getGoodResource(goodsId, "", userInfo.getUserId(), "", new ResponseCallback<Response<GoodResource>>()
        {

            @Override
            public void onSuccess(Response<GoodResource> response)
            {
                // Only a reply with at least one book replaces books and builds the pages; an
                // empty or missing list leaves the pager without an adapter.
                if (response != null && response.info != null && response.info.getGoodsResourcesList() != null && response.info.getGoodsResourcesList().size() > 0)
                {
                    books = response.info.getGoodsResourcesList();
                    initPages();
                }

            }

            @Override
            public void onError(com.tv189.edu.netroid.ilip.request.Response errorResponse)
            {
                // On failure, the server message is shown as a toast and no pages are built.
                showToast(errorResponse.getMsg());
            }

        });
    }

    private void showToast(String msg)
    {
        ToastUtils.showToastWithBackground(ElipApp.getInstance(), msg, Toast.LENGTH_SHORT, R.drawable.alert1_bg);
    }

    /**
     * Rebuilds dots and page layouts from books; both lists are cleared rather than appended to,
     * so it can run again.
     */
    public void initPages()
    {

        if (books == null)
        {
            books = new ArrayList<Book>();
        }

        LinearLayout dotLayout = (LinearLayout) rootView.findViewById(R.id.lldot);
        dotLayout.removeAllViews();
        if (dotViews == null)
        {
            dotViews = new ArrayList<View>();
        }
        else
        {
            dotViews.clear();
        }

        int num = 0;
        // 多少本书换算成多少页（每页三本）
        if (books.size() % 3 == 0)
        {
            // An empty list still yields one page, so the pager shows a single page with no covers
            // bound.
            num = books.size() == 0 ? 1 : books.size() / 3;
        }
        else
        {
            // Rounds up to whole pages: for 7 books, rest is 1, becomes 2, and (7+2)/3 gives 3
            // pages, while 6 books take the other branch and give 2.
            int rest = books.size() % 3;
            rest = 3 - rest;
            num = (books.size() + rest) / 3;
        }

        for (int i = 0; i < num; i++)
        {

            // Each dot is 10 by 10 pixels with 3 pixels of side margin; only the first starts
            // selected.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.setMargins(3, 0, 3, 0);
            ImageView dot = new ImageView(context);
            if (i == 0)
            {
                dot.setBackgroundResource(R.drawable.icon_select);
            }
            else
            {
                dot.setBackgroundResource(R.drawable.icon_noselect);
            }
            dotLayout.addView(dot, params);
            dotViews.add(dot);
        }
        if (dotViews != null && dotViews.size() > 0)
        {
            dotViews.get(0).setBackgroundResource(R.drawable.icon_select);
        }

        if (pageLayouts == null)
        {
            pageLayouts = new ArrayList<LinearLayout>();
        }
        else
        {
            pageLayouts.clear();
        }

        for (int i = 0; i < num; i++)
        {
            LogUtils.error("MyBookMainFragment  initView  for views " + pageLayouts.size() + "    position " + i);
            // 三本布局相同
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.image_gallery4_item, null);
            // Page content is filled later, when the adapter binds the page.
            pageLayouts.add(linearLayout);
        }

        pagerAdapter = new BookPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.card_close:
                getActivity().finish();
                break;
            case R.id.card_btn_cancel:
                getActivity().finish();
                break;
            case R.id.card_btn_activation:
                FragmentActivity activity = getActivity();
                // Only a DialogCardActivationActivity host switches to the card page; under any
                // other activity the button does nothing.
                if (activity instanceof DialogCardActivationActivity)
                {
                    ((DialogCardActivationActivity) activity).showCardPage();
                }
                break;
        }
    }

    /**
     * Position is 1-based, since instantiateItem adds one before calling, and the layout used is
     * position modulo the page count, so with 3 pages positions 1, 2 and 3 use layouts 1, 2 and 0.
     */
    @SuppressLint("ResourceAsColor")
    private void bindPage(List<LinearLayout> linearLayouts, int position)
    {

        LogUtils.error("MyBookMainFragment  initialViews " + linearLayouts.size() + "      position =" + position);
        // 三本书图片
        ImageView fragment_image1 = (ImageView) linearLayouts.get(position % linearLayouts.size()).findViewById(R.id.fragment_image1);
        ImageView fragment_image2 = (ImageView) linearLayouts.get(position % linearLayouts.size()).findViewById(R.id.fragment_image2);
        ImageView fragment_image3 = (ImageView) linearLayouts.get(position % linearLayouts.size()).findViewById(R.id.fragment_image3);
        // 三本书的状态
        TextView text1 = (TextView) linearLayouts.get(position % linearLayouts.size()).findViewById(R.id.fragment_text1);
        TextView text2 = (TextView) linearLayouts.get(position % linearLayouts.size()).findViewById(R.id.fragment_text2);
        TextView text3 = (TextView) linearLayouts.get(position % linearLayouts.size()).findViewById(R.id.fragment_text3);

        // Covers are cached in memory and on disc, so a rebound page can reuse them.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();

        // A slot is filled only if its book exists: the first slot of page p needs index 3p-3
        // below the size, that is 3p-2 <= size. With 7 books on page 3, only this slot passes (7
        // <= 7) and shows index 6. Slots without a book keep the layout's own visibility.
        if (position * 3 - 2 <= books.size() && books.size() > 0)
        {

            ImageLoader.getInstance().displayImage(books.get(position * 3 - 3).coverPath, fragment_image1, options);

            // Any status other than the three handled codes keeps the text the layout already had,
            // but the text is still made visible below.
            if (books.get(position * 3 - 3).status.equals("S001"))
            {
                text1.setText(R.string.already_buy);
                text1.setTextColor(getResources().getColor(R.color.orangered));
            }
            else if (books.get(position * 3 - 3).status.equals("S002"))
            {
                text1.setText(R.string.un_buy);
            }
            else if (books.get(position * 3 - 3).status.equals("S003"))
            {
                text1.setText(R.string.expired);
            }

            text1.setVisibility(View.VISIBLE);
            fragment_image1.setVisibility(View.VISIBLE);
        }
        // Second slot, book index 3p-2, needs 3p-1 <= size; with 8 books page 3 fills it with
        // index 7.
        if (position * 3 - 1 <= books.size() && books.size() > 0)
        {

            ImageLoader.getInstance().displayImage(books.get(position * 3 - 2).coverPath, fragment_image2, options);

            if (books.get(position * 3 - 2).status.equals("S001"))
            {
                text2.setText(R.string.already_buy);
                text2.setTextColor(getResources().getColor(R.color.orangered));
            }
            else if (books.get(position * 3 - 2).status.equals("S002"))
            {
                text2.setText(R.string.un_buy);
            }
            else if (books.get(position * 3 - 2).status.equals("S003"))
            {
                text2.setText(R.string.expired);
            }

            text2.setVisibility(View.VISIBLE);

            fragment_image2.setVisibility(View.VISIBLE);
        }
        // Third slot, book index 3p-1, is filled only when page p is full, 3p <= size.
        if (position * 3 <= books.size() && books.size() > 0)
        {
            ImageLoader.getInstance().displayImage(books.get(position * 3 - 1).coverPath, fragment_image3, options);

            if (books.get(position * 3 - 1).status.equals("S001"))
            {
                text3.setText(R.string.already_buy);
                text3.setTextColor(getResources().getColor(R.color.orangered));
            }
            else if (books.get(position * 3 - 1).status.equals("S002"))
            {
                text3.setText(R.string.un_buy);
            }
            else if (books.get(position * 3 - 1).status.equals("S003"))
            {
                text3.setText(R.string.expired);
            }

            text3.setVisibility(View.VISIBLE);
            fragment_image3.setVisibility(View.VISIBLE);
        }

    }

    private class BookPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            // One item per page layout; the adapter is only set after initPages has filled
            // pageLayouts.
            return pageLayouts == null || pageLayouts.size() == 0 ? 0 : pageLayouts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1)
        {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            LogUtils.error("MyBookMainFragment  destroyItem " + pageLayouts.size() + "      position =" + position);
            // Only detaches the view; the layout stays in pageLayouts and is rebound when the page
            // comes back.
            container.removeView((View) object);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {

            LogUtils.error("MyBookMainFragment  instantiateItem " + pageLayouts.size() + "      position =" + position);
            // Shifts to the 1-based page number that bindPage expects.
            ++position;
            // A page is bound and added only while the pager holds no more children than there are
            // layouts; otherwise the layout is returned as it is. The layout is detached first
            // because a view can have only one parent.
            if (container.getChildCount() <= pageLayouts.size())
            {
                if (container.getChildCount() != 0)
                    container.removeView(pageLayouts.get(position % pageLayouts.size()));
                bindPage(pageLayouts, position);
                container.addView(pageLayouts.get(position % pageLayouts.size()));
            }
            return pageLayouts.get(position % pageLayouts.size());
        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
            LogUtils.error("MyBookMainFragment  onPageScrollStateChanged " + pageLayouts.size());
            // 页面跳转后
            if (arg0 == 0)
            {
                // State 0 is ViewPager.SCROLL_STATE_IDLE, reached when a swipe settles, and the
                // current item's dot is marked selected again.
                int currentItem = viewPager.getCurrentItem();
                int count = viewPager.getAdapter().getCount() - 2;

                // 当前item下在第几页
                int position = viewPager.getCurrentItem();
                if (dotViews.size() == 2)
                {
                    if (position == 2)
                    {
                        position = 0;
                    }
                    if (position == 3)
                    {
                        position = 0;
                    }
                }
                // Taking position modulo the page count keeps the index inside dotViews; with 3
                // pages, an item 3 would select dot 0.
                dotViews.get(position % pageLayouts.size()).setBackgroundResource(R.drawable.icon_select);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            LogUtils.error("MyBookMainFragment  onPageSelected " + pageLayouts.size() + "    position " + position);
            // currentPosition keeps the raw pager position, before the dot remapping below.
            currentPosition = position;

            // A position beyond the page count is reset to 1.
            if (position > pageLayouts.size())
            {
                position = 1;
            }

            // With exactly two pages, positions 2 and 3 fold back to dot 0, so only dots 0 and 1
            // are ever addressed.
            if (dotViews.size() == 2)
            {
                if (position == 2)
                {
                    position = 0;
                }
                if (position == 3)
                {
                    position = 0;
                }
            }

            // 选中
            dotViews.get(position % pageLayouts.size()).setBackgroundResource(R.drawable.icon_select);
            // 取消前一个选中状态
            if (position != lastPosition)
            {
                // Example: with 3 pages, moving from 0 to 2 selects dot 2 and clears dot 0, then
                // lastPosition becomes 2.
                dotViews.get(lastPosition % pageLayouts.size()).setBackgroundResource(R.drawable.icon_noselect);
            }
            lastPosition = position;
        }

    }

}
