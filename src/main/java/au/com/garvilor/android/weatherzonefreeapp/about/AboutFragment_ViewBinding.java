/*
 * Connects AboutFragment's fields and click handlers to the inflated view. The constructor looks
 * up each required view in source by ID, casts it into the target's field, and attaches a click
 * listener that calls the matching handler method. The clickable views are also kept in this
 * object so unbind can remove their listeners later. unbind must follow the constructor exactly
 * once: it nulls every target field the constructor set and every listener it attached, and a
 * second call throws.
 */
package au.com.garvilor.android.weatherzonefreeapp.about;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import au.com.garvilor.android.weatherzonefreeapp.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds AboutFragment's views and click handlers by ID and clears them again on unbind.
 */
public class AboutFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is detected.
   */
  private AboutFragment target;
  /**
   * Each view_ field holds a clicked view so unbind can detach its listener. The privacy policy
   * view has no target field, so view_textPrivacyPolicy is the only reference to it.
   */
  private View view_textAsthmaForecast;
  private View view_attributionContainer;
  private View view_btnClose;
  private View view_buttonDataSources;
  private View view_buttonFacebook;
  private View view_buttonInstagram;
  private View view_textMelbournePollen;
  private View view_textPrivacyPolicy;
  private View view_buttonTwitter;
  private View view_textVicEmergency;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the ID is missing from source or the view is not of the
    // given class. The quoted text names the field in that error message.
    target.layoutMelbournePlan = Utils.findRequiredViewAsType(source, R.id.layout_melbourne_pollen, "field 'layoutMelbournePlan'", LinearLayout.class);
    target.textCopyright = Utils.findRequiredViewAsType(source, R.id.text_copyright, "field 'textCopyright'", TextView.class);
    target.textFooterDataSourced = Utils.findRequiredViewAsType(source, R.id.text_data_sourced, "field 'textFooterDataSourced'", TextView.class);
    // A clickable view is looked up untyped, cast into the field, and then kept as a plain View
    // for unbind.
    view = Utils.findRequiredView(source, R.id.text_asthma_forecast, "field 'textAsthmaForecast' and method 'onAsthmaForecastClicked'");
    target.textAsthmaForecast = Utils.castView(view, R.id.text_asthma_forecast, "field 'textAsthmaForecast'", TextView.class);
    view_textAsthmaForecast = view;
    // DebouncingOnClickListener ignores a click that comes right after the previous one, so a fast
    // double tap runs the handler once. Each listener calls back into the target fragment, which
    // it holds until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAsthmaForecastClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.attribution_container, "field 'attributionContainer' and method 'onAttributionClicked'");
    target.attributionContainer = Utils.castView(view, R.id.attribution_container, "field 'attributionContainer'", ViewGroup.class);
    view_attributionContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttributionClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'closeView' and method 'onCloseViewClicked'");
    target.closeView = Utils.castView(view, R.id.btn_close, "field 'closeView'", AppCompatImageButton.class);
    view_btnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_data_sources, "field 'buttonDataSources' and method 'onDataSourcesButtonClicked'");
    target.buttonDataSources = Utils.castView(view, R.id.button_data_sources, "field 'buttonDataSources'", Button.class);
    view_buttonDataSources = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDataSourcesButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_facebook, "field 'buttonFacebook' and method 'onFacebookClicked'");
    target.buttonFacebook = Utils.castView(view, R.id.button_facebook, "field 'buttonFacebook'", ImageView.class);
    view_buttonFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_instagram, "field 'buttonInstagram' and method 'onInstagramClicked'");
    target.buttonInstagram = Utils.castView(view, R.id.button_instagram, "field 'buttonInstagram'", ImageView.class);
    view_buttonInstagram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstagramClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_melbourne_pollen, "field 'textMelbournePollen' and method 'onMelbournePollenClicked'");
    target.textMelbournePollen = Utils.castView(view, R.id.text_melbourne_pollen, "field 'textMelbournePollen'", TextView.class);
    view_textMelbournePollen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMelbournePollenClicked(p0);
      }
    });
    // This view only gets a click handler. No target field is set for it, so unbind nulls no field
    // for it.
    view = Utils.findRequiredView(source, R.id.text_privacy_policy, "method 'onPrivacyPolicyClicked'");
    view_textPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyPolicyClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_twitter, "field 'buttonTwitter' and method 'onTwitterClicked'");
    target.buttonTwitter = Utils.castView(view, R.id.button_twitter, "field 'buttonTwitter'", ImageView.class);
    view_buttonTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTwitterClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_vic_emergency, "field 'textVicEmergency' and method 'onVicEmergencyClicked'");
    target.textVicEmergency = Utils.castView(view, R.id.text_vic_emergency, "field 'textVicEmergency'", TextView.class);
    view_textVicEmergency = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVicEmergencyClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local first so this.target can be cleared immediately while the
    // fragment's fields are still reachable.
    AboutFragment target = this.target;
    // A second unbind throws here rather than clearing views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same twelve fields the constructor set, so the fragment keeps no references to
    // these views.
    target.attributionContainer = null;
    target.buttonDataSources = null;
    target.buttonFacebook = null;
    target.buttonInstagram = null;
    target.buttonTwitter = null;
    target.closeView = null;
    target.layoutMelbournePlan = null;
    target.textAsthmaForecast = null;
    target.textCopyright = null;
    target.textFooterDataSourced = null;
    target.textMelbournePollen = null;
    target.textVicEmergency = null;

    // Each of the ten clickable views loses its listener, which held the fragment, and then this
    // object's reference to the view is dropped.
    view_textAsthmaForecast.setOnClickListener(null);
    view_textAsthmaForecast = null;
    view_attributionContainer.setOnClickListener(null);
    view_attributionContainer = null;
    view_btnClose.setOnClickListener(null);
    view_btnClose = null;
    view_buttonDataSources.setOnClickListener(null);
    view_buttonDataSources = null;
    view_buttonFacebook.setOnClickListener(null);
    view_buttonFacebook = null;
    view_buttonInstagram.setOnClickListener(null);
    view_buttonInstagram = null;
    view_textMelbournePollen.setOnClickListener(null);
    view_textMelbournePollen = null;
    view_textPrivacyPolicy.setOnClickListener(null);
    view_textPrivacyPolicy = null;
    view_buttonTwitter.setOnClickListener(null);
    view_buttonTwitter = null;
    view_textVicEmergency.setOnClickListener(null);
    view_textVicEmergency = null;
  }
}
