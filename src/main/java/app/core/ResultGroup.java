package app.core;

import java.util.ArrayList;
import java.util.List;

final class ResultGroup {

	final List<CharacterPair> items;
	final int index;
	private final boolean inverted;

	ResultGroup(List<CharacterPair> items,int index) {
		// Copied, so later changes to the caller's list do not affect this group.
		this.items = new ArrayList<>(items);
		this.index = index;
		inverted = false;
	}

	@Override
	public final String toString() {
		return "{ " + items + " }";
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof ResultGroup)) {
			return false;
		}
		ResultGroup that = (ResultGroup) o;
		// index is ignored, and inverted is always false. hashCode matches this rule.
		return this.items.equals(that.items) && this.inverted == that.inverted;
	}

	@Override
	public final int hashCode() {
		return this.items.hashCode() ^ Boolean.valueOf(inverted).hashCode();
	}
}
