/*
 * Screen that builds a random password from a chosen length and set of character classes and shows
 * how strong it is. Every input change (a check row click, a seek bar move, the dice menu item or
 * a shake) goes through regenerate. regenerate reads the seek bar and the four check rows, asks
 * CryptoService for a password, stores it and refreshes the strength display. The select menu item
 * hands the stored password back to the caller, and shake detection runs between onResume and
 * onPause.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

public class PasswordGenerationActivity extends AutoLockActivity implements ShakeDetector.ShakeListener {
  private CheckableRow digitCheck;
  private ShakeDetector shakeDetector;
  private CheckableRow lowerCheck;
  private Animation slideInAnimation;
  private CheckableRow symbolCheck;
  private CheckableRow upperCheck;
  private TextView strengthText;
  private SecureEditText passwordView;
  private SeekBar lengthSeekBar;
  private TextView lengthText;
  private View strengthBar;
  /**
   * Last generated password; it is empty until setupViews calls regenerate, and it is what the
   * select item returns.
   */
  private String password = "";

  @Override
  protected final int getLayoutResId() {
    return R.layout.activity_password_gen;
  }

  @Override
  protected final void setupViews() {
    passwordView = findViewById(R.id.passwordView);
    lengthSeekBar = findViewById(R.id.lengthSeekBar);
    upperCheck = findViewById(R.id.upperCheck);
    digitCheck = findViewById(R.id.digitCheck);
    lowerCheck = findViewById(R.id.lowerCheck);
    symbolCheck = findViewById(R.id.symbolCheck);
    lengthText = findViewById(R.id.lengthText);
    shakeDetector = new ShakeDetector(this);
    slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
    strengthBar = findViewById(R.id.strengthBar);
    strengthText = findViewById(R.id.strengthText);
    // The four rows share one listener, which keeps at least one of them checked.
    CheckableRow[] checks = {upperCheck, digitCheck, lowerCheck, symbolCheck};
    View.OnClickListener clickListener =
      new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          CheckableRow check = (CheckableRow) view;
          // Counted before the toggle, so the count still includes the clicked row if that row is
          // checked.
          int checkedCount = 0;
          for (CheckableRow c : checks) {
            if (c.checkBox.isChecked()) {
              checkedCount++;
            }
          }
          // onClick is only called when we are toggling the status, so we need to prevent it from being less than 1
          if (check.checkBox.isChecked() && checkedCount == 1) {
            return;
          }

          if (check.checkBox.isChecked()) {
            check.setCheckStatus(false);
            checkedCount--;
          } else {
            check.setCheckStatus(true);
            checkedCount++;
          }

          // Example: upper and lower are checked and lower is clicked. The count drops from 2 to 1
          // and upper is disabled, so it cannot be unchecked next.
          if (checkedCount == 1) {
            // We need to disable the last standing check
            for (CheckableRow c : checks) {
              // The (only) checked check is disabled
              if (c.checkBox.isChecked()) {
                c.setEnabled(false);
                break;
              }
            }
          } else {
            // If there are more than 1 checks then they should all be enabled.
            for (CheckableRow c : checks) {
              c.setEnabled(true);
            }
          }
          regenerate();
        }
      };
    upperCheck.setOnClickListener(clickListener);
    digitCheck.setOnClickListener(clickListener);
    lowerCheck.setOnClickListener(clickListener);
    symbolCheck.setOnClickListener(clickListener);
    lengthSeekBar.setOnSeekBarChangeListener(
      new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // Runs for every progress change, whether from the user or from code, so the password
          // tracks the length as it moves.
          regenerate();
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }
      });
    // Fills the password and the length label once the views are wired.
    regenerate();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_password_gen, menu);
    return true;
  }

  @Override
  protected final String getTitleText() {
    return "Password Generation View";
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.actionDicePasswordGen: {
        regenerate();
        break;
      }
      case android.R.id.home: {
        finish();
        break;
      }
      case R.id.selectPasswordGen: {
        Intent intent = new Intent();
        intent.putExtra("password", password);
        // The caller receives the current password in the "password" extra.
        setResult(RESULT_OK, intent);
        finish();
        break;
      }
    }
    // The superclass result is returned even for items handled above.
    return super.onOptionsItemSelected(item);
  }

  private void regenerate() {
    // Length is progress plus 4, so a progress of 0 gives 4 characters; the label and the
    // generator use the same offset.
    lengthText.setText(
      (lengthSeekBar.getProgress() + 4) + " " + getResources().getString(R.string.characters));
    password =
      CryptoService.generate(
        lengthSeekBar.getProgress() + 4,
        lowerCheck.checkBox.isChecked(),
        upperCheck.checkBox.isChecked(),
        digitCheck.checkBox.isChecked(),
        symbolCheck.checkBox.isChecked());
    passwordView.setText(password);
    updateStrength(password);
  }

  private void updateStrength(String password) {
    PasswordStrength.Strength strength = PasswordStrengthChecker.check(password);
    // A strength not matched below leaves the text and the bar unchanged.
    switch (strength) {
      case MODERATE: {
        strengthText.setText(getResources().getString(R.string.moderate));
        strengthText.setTextColor(ColorResolver.getColor(this, R.color.holo_orange_light));
        strengthBar.setBackgroundColor(ColorResolver.getColor(this, R.color.holo_orange_light));
        break;
      }
      case STRONG: {
        strengthText.setText(getResources().getString(R.string.strong));
        strengthText.setTextColor(ColorResolver.getColor(this, R.color.holo_green_light));
        strengthBar.setBackgroundColor(ColorResolver.getColor(this, R.color.holo_green_light));
        break;
      }
      case TOO_WEAK: {
        strengthText.setText(getResources().getString(R.string.too_weak));
        strengthText.setTextColor(ColorResolver.getColor(this, R.color.holo_red_light));
        strengthBar.setBackgroundColor(ColorResolver.getColor(this, R.color.holo_red_light));
        break;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Listening restarts on each resume because onPause clears the detector's sensor.
    shakeDetector.startListening((SensorManager) getSystemService(Context.SENSOR_SERVICE));
  }

  @Override
  public final void onShake() {
    regenerate();
    passwordView.startAnimation(slideInAnimation);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Clearing sensor and sensorManager makes a repeated pause skip this block.
    if (shakeDetector.sensor != null) {
      shakeDetector.sensorManager.unregisterListener(shakeDetector, shakeDetector.sensor);
      shakeDetector.sensorManager = null;
      shakeDetector.sensor = null;
    }
  }
}
