// Stand-in for the barcode library's RSS-expanded character pair (ZXing's ExpandedPair, not public
// in the served jar). The app only names the type (ExpandedRow's list) and makes none.
package app.core;

final class CharacterPair {
}
