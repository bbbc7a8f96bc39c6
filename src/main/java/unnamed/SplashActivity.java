/*
 * Fills the screen with the subclass's image, stretched to fit, then after 500 ms starts the
 * subclass's launch intent and finishes.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the splash image, then opens the screen that getLaunchIntent() chooses.
 */
public abstract class SplashActivity extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageResource(getSplashImageResId());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(image);
        // Posting on the view runs openNext on the main thread after the delay.
        image.postDelayed(this::openNext, 500);
    }

    private void openNext()
    {
        // If the activity is already finishing, for example because the user left during the
        // delay, no next screen opens.
        if (isFinishing())
            return;
        startActivity(getLaunchIntent());
        finish();
    }

    public abstract Intent getLaunchIntent();

    protected abstract int getSplashImageResId();
}
