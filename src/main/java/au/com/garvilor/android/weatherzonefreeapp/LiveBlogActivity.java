/*
 * Shows a web page in a WebView and lets the user pick one of two radio options, which is saved
 * through UserPrefs. onCreate inflates the binding and fills the shared label-to-id map. It then
 * loads the URL from the "liveappurl" extra and restores the saved choice from that map. The
 * change listener is attached only after that, so restoring does not save the value again.
 */
package au.com.garvilor.android.weatherzonefreeapp;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import databinding.ActivityLiveBlogBinding;
import prefs.UserPrefs;
import ui.FontUtils;

public class LiveBlogActivity extends AppCompatActivity {

    /**
     * Static, so every instance shares it. Keys are the two label strings from resources and
     * values are radio ids; each onCreate calls put on the same two keys again, which overwrites
     * them.
     */
    private static Map<String, Integer> labelToRadioId = new HashMap<>();
    private Typeface typeface;
    private ActivityLiveBlogBinding binding;

    static ActivityLiveBlogBinding getBinding(LiveBlogActivity activity) {
        return activity.binding;
    }

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * Saves the checked button's visible text, not its id. onCreate later looks that text up in
     * labelToRadioId, so the button labels and the resource strings must match for the choice to
     * be restored.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            RadioButton rb = findViewById(i);
            UserPrefs.setLiveBlogSetting(getApplicationContext(), rb.getText().toString());
        }

    };

    private class CustomClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The spinner is hidden once progress reports completion (100).
            if (newProgress == 100) {
                binding.content.loadingIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before the saved preference is looked up in onCreate, or the lookup may find
     * nothing to check.
     */
    private void mapRadioLabels() {
        LiveBlogActivity.labelToRadioId.put(getResources().getString(R.string.label_live_blog_off), R.id.radioOff);
        LiveBlogActivity.labelToRadioId.put(getResources().getString(R.string.label_live_blog_on), R.id.radioOn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLiveBlogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        mapRadioLabels();

        int colorPageContent = getResources().getColor(R.color.garvilor_color_page_content);
        binding.content.closeButton.setColorFilter(colorPageContent, PorterDuff.Mode.SRC_ATOP);
        Bundle bundle = getIntent().getExtras();
        // With no extras the WebView loads nothing, and the spinner keeps the visibility the
        // layout gives it.
        if (bundle != null) {
            String appURL = bundle.getString("liveappurl");
            binding.content.loadingIndicator.setVisibility(View.VISIBLE);
            binding.content.webView.getSettings().setJavaScriptEnabled(true);
            binding.content.webView.getSettings().setBuiltInZoomControls(true);
            binding.content.webView.getSettings().setDisplayZoomControls(false);
            binding.content.webView.getSettings().setLoadWithOverviewMode(true);
            binding.content.webView.getSettings().setUseWideViewPort(true);
            binding.content.webView.setWebChromeClient(new LiveBlogActivity.CustomClient());
            binding.content.webView.loadUrl(appURL);

        }
        String labelPref = UserPrefs.getLiveBlogSetting(this);
        // A stored value that is not one of the two labels, such as an unset preference, leaves
        // the group as the layout set it.
        if (LiveBlogActivity.labelToRadioId.containsKey(labelPref)) {
            binding.content.radioGroup.check(LiveBlogActivity.labelToRadioId.get(labelPref));
        }
        // Attached after check(), so the restore above does not fire the listener and write the
        // same value back.
        binding.content.radioGroup.setOnCheckedChangeListener(checkedChangeListener);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/app_font_bold.ttf");
        FontUtils.applyTypeface(this.findViewById(android.R.id.content), typeface);
        binding.content.closeButton.setOnClickListener(v -> {
            onCloseClicked(v);
        });
    }
}
