/*
 * Inflates a title-and-subtitle layout and fills its two text views; the styling method also works
 * on an already inflated view that holds the same IDs.
 */
package au.com.garvilor.android.weatherzonefreeapp.Intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import au.com.garvilor.android.weatherzonefreeapp.R;

public class OnboardingTitle {

    public static View onboardingTitleLayoutWithTitleAndSubtitle(Context context, String title, String subtitle) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the caller must add the returned view to a container.
        View baseView = inflater.inflate( R.layout.onboarding_title_layout,null);
        OnboardingTitle.styleOnboardingTitleLayoutWithTitleAndSubtitle(baseView, title, subtitle);

        return baseView;
    }

    public static void styleOnboardingTitleLayoutWithTitleAndSubtitle( View containerView, String title, String subtitle) {
        TextView titleTextView = containerView.findViewById(R.id.title);
        TextView subtitleTextView = containerView.findViewById(R.id.subtitle);

        titleTextView.setText(title);
        subtitleTextView.setText( subtitle );
    }

}
