package app.core;

final class EncryptAndSendAction extends Action {
    private RecordSet owner;

    EncryptAndSendAction(RecordSet owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.encryptAndSend();
    }
}
