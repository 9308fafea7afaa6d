/*
 * Base class for intro pages that holds one optional next-pressed listener. _nextWasPressed calls
 * it with a null view, and does nothing when no listener is set.
 */
package au.com.garvilor.android.weatherzonefreeapp.Intro;

import android.view.View;

import androidx.fragment.app.Fragment;

public class IntroFragment extends Fragment
{
    private View.OnClickListener _onNextPressed = null;

    public IntroFragment()
    {
    }

    protected void _nextWasPressed()
    {
        if (_onNextPressed != null)
        {
            _onNextPressed.onClick(null);
        }
    }

    public void setOnNextPressed(View.OnClickListener onNextPressed)
    {
        _onNextPressed = onNextPressed;
    }
}
