package app.core;

final class OwnerTask extends Action {
    private RecordSet owner;

    OwnerTask(RecordSet owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.encryptAndSend();
    }
}
