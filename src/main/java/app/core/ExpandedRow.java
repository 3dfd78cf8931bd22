/*
 * Holds a group of character pairs together with the row it came from. Two groups count as equal
 * when their pairs are equal, so they can serve as keys in hash-based collections.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

final class ExpandedRow {

	final List<CharacterPair> pairs;
	final int rowNumber;
	private final boolean wasReversed;

	ExpandedRow(List<CharacterPair> pairs,int rowNumber) {
		// Copied, so later changes to the caller's list do not affect this group.
		this.pairs = new ArrayList<>(pairs);
		this.rowNumber = rowNumber;
		wasReversed = false;
	}

	@Override
	public final String toString() {
		// Prints only the pairs, so two groups from different rows can print alike.
		return "{ " + pairs + " }";
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof ExpandedRow)) {
			return false;
		}
		ExpandedRow that = (ExpandedRow) o;
		// rowNumber is ignored, and wasReversed is always false. hashCode matches this rule.
		return this.pairs.equals(that.pairs) && this.wasReversed == that.wasReversed;
	}

	@Override
	public final int hashCode() {
		return this.pairs.hashCode() ^ Boolean.valueOf(wasReversed).hashCode();
	}
}
