package au.com.garvilor.android.weatherzonefreeapp.about;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import au.com.garvilor.android.weatherzonefreeapp.PrivacyPolicyActivity;
import au.com.garvilor.android.weatherzonefreeapp.R;
import au.com.garvilor.android.weatherzonefreeapp.GarvilorApplication;
import au.com.garvilor.android.weatherzonefreeapp.analytics.Analytics;
import au.com.garvilor.android.weatherzonefreeapp.prefs.MiscPreferences;
import au.com.garvilor.android.weatherzonefreeapp.utils.ViewUtils;
import au.com.garvilor.weatherzonewebservice.Preconditions;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

public class AboutFragment extends Fragment implements AboutContract.View {

    @BindView(R.id.attribution_container)
    ViewGroup attributionContainer;
    @BindView(R.id.button_data_sources)
    Button buttonDataSources;
    @BindView(R.id.button_facebook)
    ImageView buttonFacebook;
    @BindView(R.id.button_instagram)
    ImageView buttonInstagram;
    @BindView(R.id.button_twitter)
    ImageView buttonTwitter;
    @BindView(R.id.btn_close)
    AppCompatImageButton closeView;
    @BindView(R.id.layout_melbourne_pollen)
    LinearLayout layoutMelbournePlan;
    @BindView(R.id.text_asthma_forecast)
    TextView textAsthmaForecast;
    @BindView(R.id.text_copyright)
    TextView textCopyright;
    @BindView(R.id.text_data_sourced)
    TextView textFooterDataSourced;
    @BindView(R.id.text_melbourne_pollen)
    TextView textMelbournePollen;
    @BindView(R.id.text_vic_emergency)
    TextView textVicEmergency;

    private final static String FACEBOOK_URL = "https://www.facebook.com/skyreport";
    private final static String TWITTER_URL = "https://twitter.com/skyreport";
    private final static String INSTAGRAM_URL = "https://www.instagram.com/skyreport";
    private final static String DATA_SOURCES_URL = "http://www.skyreport.example/sources.jsp";
    private final static String BOM_URL = "http://www.bom.gov.au/data-access/3rd-party-attribution.shtml";

    private AboutContract.Presenter mPresenter;
    private Unbinder mUnbinder;

    private String stateCode;

    /**
     * The state code is kept in a field and read when the view is created, to decide whether the
     * pollen section is shown.
     */
    public static AboutFragment newInstance(String stateCode) {
        AboutFragment fragment = new AboutFragment();
        fragment.stateCode = stateCode;

        return fragment;
    }

    /**
     * The section shows only when the state code is exactly "VIC" and the preference allows the
     * branding; a null state code hides it. The underline flag is ORed into each text's existing
     * paint flags, so its other flags are kept.
     */
    private void setUpMelbournePollenSection() {
        if ("VIC".equals(stateCode)) {

            if (MiscPreferences.showPollenDataBranding(layoutMelbournePlan.getContext())) {
                this.layoutMelbournePlan.setVisibility(View.VISIBLE);

                this.textMelbournePollen.setPaintFlags(this.textMelbournePollen.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                this.textAsthmaForecast.setPaintFlags(this.textAsthmaForecast.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                this.textVicEmergency.setPaintFlags(this.textVicEmergency.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                this.layoutMelbournePlan.setVisibility(View.GONE);
            }
        } else {
            this.layoutMelbournePlan.setVisibility(View.GONE);
        }

    }

    @Override
    public void launchDataSourceDetails() {
        // Launch the URL
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DATA_SOURCES_URL)));
    }

    @Override
    public void launchFacebook() {
        // Launch the URL
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL)));
    }

    @Override
    public void launchFooterDetails() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BOM_URL)));
    }

    @Override
    public void launchInstagram() {
        // Launch the URL
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_URL)));
    }

    public void launchPrivacyPolicy() {
        startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
    }

    @Override
    public void launchTwitter() {
        // Launch the URL
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL)));
    }

    /**
     * Unlike the fixed-link launchers, this one takes any URL from the presenter and starts the
     * activity from the fragment's context.
     */
    @Override
    public void launchUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }

    /**
     * All three pollen-section texts take this path: the presenter uses the clicked view's tag as
     * the URL, so each one must carry its URL as a tag.
     */
    @OnClick(R.id.text_asthma_forecast)
    void onAsthmaForecastClicked(View view) {
        mPresenter.melbourneUrlClicked((TextView) view);
    }

    /**
     * Goes through footerDetailsClicked, which opens the attribution page.
     */
    @OnClick(R.id.attribution_container)
    void onAttributionClicked(View view) {
        mPresenter.footerDetailsClicked();

    }

    @OnClick(R.id.btn_close)
    void onCloseViewClicked(View view) {
        // Pops this screen off the back stack at once instead of scheduling the pop.
        getFragmentManager().popBackStackImmediate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // The Unbinder is kept so the bindings can be released in onDestroyView; the pollen setup
        // has to come after binding because it uses bound views.
        mUnbinder = ButterKnife.bind(this, view);
        setUpMelbournePollenSection();
        ViewUtils.overrideFonts(view, GarvilorApplication.defaultTypeface);
        return view;
    }

    /**
     * Uses the same presenter call as the attribution container, so this button opens the same
     * page.
     */
    @OnClick(R.id.button_data_sources)
    void onDataSourcesButtonClicked(View view) {
        mPresenter.footerDetailsClicked();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings so the fragment no longer refers to the destroyed views.
        mUnbinder.unbind();
    }

    @OnClick(R.id.button_facebook)
    void onFacebookClicked(View view) {
        mPresenter.facebookClicked();
    }

    @OnClick(R.id.button_instagram)
    void onInstagramClicked(View view) {
        mPresenter.instagramClicked();
    }

    @OnClick(R.id.text_melbourne_pollen)
    void onMelbournePollenClicked(View view) {
        mPresenter.melbourneUrlClicked((TextView) view);
    }

    @OnClick(R.id.text_privacy_policy)
    void onPrivacyPolicyClicked(View view) {
        launchPrivacyPolicy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view on every resume, including each return from a launched link.
        Analytics.PageView.AboutUs.log();
    }

    @OnClick(R.id.button_twitter)
    void onTwitterClicked(View view) {
        mPresenter.twitterClicked();
    }

    @OnClick(R.id.text_vic_emergency)
    void onVicEmergencyClicked(View view) {
        mPresenter.melbourneUrlClicked((TextView) view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after binding, so the presenter's calls to setCopyrightYear and updateBoMFooter
        // find their views.
        mPresenter.start();
    }

    @Override
    public void setCopyrightYear(String year) {
        textCopyright.setText(getString(R.string.copyright_nobuild, year));
    }

    @Override
    public void setPresenter(AboutContract.Presenter presenter) {
        // Rejects a null presenter at once, instead of failing later on the first click.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void updateBoMFooter() {
        String bom_text = getString(R.string.bom);
        // The bold span covers the bom_text.length() characters just before the final character,
        // so the format string must put the name right before exactly one trailing character. For
        // a 30-character result and a 5-character name, characters 24 to 28 are bold.
        SpannableStringBuilder hypertext = new SpannableStringBuilder(getString(R.string.data_sourced_by_bom, bom_text));
        CalligraphyTypefaceSpan spanBold = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), "fonts/proximanova-bold.otf"));
        hypertext.setSpan(spanBold, hypertext.length() - bom_text.length() - 1, hypertext.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textFooterDataSourced.setText(hypertext);
    }
}
