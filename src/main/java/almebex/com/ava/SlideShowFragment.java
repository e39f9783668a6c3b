/*
 * Banner carousel that, on view creation, sizes the slider to a third of the screen height and
 * sets the cycle interval from settings. It then fills the slider with banners read from
 * BannerDatabase. Banners with a link are clickable and open that link in a viewer app, while the
 * rest are only displayed. The slide count from loading decides in onResume whether the carousel
 * auto-cycles, and onStop halts cycling.
 */
package almebex.com.ava;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import java.util.List;

import almebex.com.ava.DAL.DataTypes.Banner;
import almebex.com.ava.DAL.database.BannerDatabase;
import almebex.com.ava.Helper.AppConstants;
import almebex.com.ava.Helper.AppUtils;

public class SlideShowFragment extends Fragment implements ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderClickListener{

    /**
     * Static, so every instance of this fragment shares the count; loadBanners writes it and
     * startSlider reads it.
     */
    static int slideCount = 0;
    private SliderLayout sliderLayout;

    public SlideShowFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slide_show, container, false);

        sliderLayout = (SliderLayout) v.findViewById(R.id.slider);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

        // A stored value of zero or less falls back to 4000 ms per slide.
        int slideShowTime = AppConstants.SettingKey.SlideShowTime.getIntValue(getActivity().getBaseContext());
        if (slideShowTime <= 0) slideShowTime = 4000;
        sliderLayout.setDuration(slideShowTime);

        ViewGroup.LayoutParams sliderParams = sliderLayout.getLayoutParams();
        // Example: on a display 1920 pixels tall the slider becomes 640 pixels high.
        sliderParams.height = AppUtils.getDisplayMetrics(getActivity()).heightPixels / 3;
        sliderLayout.setLayoutParams(sliderParams);

        sliderLayout.addOnPageChangeListener(this);
        loadBanners();

        return v;
    }

    private void loadBanners() {
        Context ctx = sliderLayout.getContext();
        List<Banner> banners = new BannerDatabase(ctx).getBanners();
        // Clearing first keeps a repeat load from stacking slides on top of those already added.
        sliderLayout.removeAllSliders();

        int count = 0;
        for (Banner banner : banners) {
            // Banners with an empty image are skipped and not counted, so slideCount can be lower
            // than the list size.
            if (!banner.Image.equals("")) {
                count++;
                DefaultSliderView sliderView = new DefaultSliderView(ctx);
                // Unlinked banners are cropped to fill the slider. Linked ones are fitted whole
                // and carry their link in the slide's bundle under the key extra, which
                // onSliderClick reads.
                if (banner.Link.equals(""))
                    sliderView.image(banner.Image).setScaleType(BaseSliderView.ScaleType.CenterCrop);
                else {
                    sliderView.image(banner.Image).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(this);
                    sliderView.bundle(new Bundle());
                    sliderView.getBundle().putString("extra", banner.Link);
                }

                sliderLayout.addSlider(sliderView);
            }
        }

        slideCount = count;
    }

    @Override
    public void onResume() {
        startSlider();
        super.onResume();
    }

    @Override
    public void onStop() {
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    private void startSlider() {
        sliderLayout.setVisibility(View.VISIBLE);
        if (slideCount > 1) {
            sliderLayout.startAutoCycle();
        } else { // a single slide gets no auto cycle and no transition
            sliderLayout.stopAutoCycle();
            sliderLayout.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {
                }
            });
        }
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Reads back the link that loadBanners stored under extra. Only linked slides have this
        // listener, so the bundle exists here. The URI opens in whatever app handles ACTION_VIEW.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("" + slider.getBundle().get("extra")));
        startActivity(browser);
    }
}
