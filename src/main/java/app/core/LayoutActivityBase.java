/*
 * Fixes the layout of every subclass activity to the shared common_activity resource.
 */
package app.core;

public abstract class LayoutActivityBase extends BaseActivity {

	@Override
	protected final int getLayoutResId() {
		return R.layout.common_activity;
	}
}
