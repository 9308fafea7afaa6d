/*
 * Pairs the About screen's presenter, whose methods take click events, with its view, whose
 * methods open links and set text.
 */
package au.com.garvilor.android.weatherzonefreeapp.about;

import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.BasePresenter;
import au.com.garvilor.android.weatherzonefreeapp.BaseView;

public interface AboutContract {

    interface Presenter extends BasePresenter {

        void dataSourceDetailsClicked();

        void facebookClicked();

        void footerDetailsClicked();

        void instagramClicked();

        /**
         * Takes the clicked view instead of a URL; the presenter reads the link from the view's
         * tag.
         */
        void melbourneUrlClicked(TextView view);

        void twitterClicked();

    }

    interface View extends BaseView<Presenter> {

        void launchDataSourceDetails();

        void launchFacebook();

        void launchFooterDetails();

        void launchInstagram();

        void launchTwitter();

        void launchUrl(String url);

        void setCopyrightYear(String year);

        void updateBoMFooter();

    }

}
