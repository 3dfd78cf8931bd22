// Stand-in for the type of TicketStore's unused `settings` field (likely ZXing's BitMatrix); no
// member of it is used.
package app.core;

public class SettingsData {
}
