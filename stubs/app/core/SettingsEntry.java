// Stand-in for the element type of TicketStore's unused `entries` field (likely ZXing's
// ResultPoint); no member of it is used.
package app.core;

public class SettingsEntry {
}
