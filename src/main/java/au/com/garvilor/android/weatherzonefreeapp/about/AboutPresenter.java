package au.com.garvilor.android.weatherzonefreeapp.about;

import android.widget.TextView;

import au.com.garvilor.weatherzonewebservice.Preconditions;

import org.joda.time.LocalDate;

public class AboutPresenter implements AboutContract.Presenter {

    private final AboutContract.View mAboutView;

    /**
     * Registers itself with the view, so building the presenter is what gives the fragment its
     * presenter; a null view is rejected.
     */
    public AboutPresenter(AboutContract.View aboutView) {
        mAboutView = Preconditions.checkNotNull(aboutView, "aboutView cannot be null!");
        mAboutView.setPresenter(this);
    }

    private void setCopyrightYear() {
        // The year comes from the device's current date in the default time zone.
        LocalDate localDate = LocalDate.now();
        mAboutView.setCopyrightYear(String.valueOf(localDate.getYear()));
    }

    @Override
    public void dataSourceDetailsClicked() {
        mAboutView.launchDataSourceDetails();
    }

    @Override
    public void facebookClicked() {
        mAboutView.launchFacebook();
    }

    @Override
    public void footerDetailsClicked() {
        mAboutView.launchFooterDetails();
    }

    @Override
    public void instagramClicked() {
        mAboutView.launchInstagram();
    }

    @Override
    public void melbourneUrlClicked(TextView view) {
        // The clicked view's tag must be set, because its string form is used as the URL.
        mAboutView.launchUrl(view.getTag().toString());
    }

    @Override
    public void start() {
        setCopyrightYear();
        mAboutView.updateBoMFooter();
    }

    @Override
    public void twitterClicked() {
        mAboutView.launchTwitter();
    }
}
