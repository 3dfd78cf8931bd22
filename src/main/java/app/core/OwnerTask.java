package app.core;

final class OwnerTask extends Action {
    private RecordSet owner;

    OwnerTask(RecordSet owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        RecordSet.access$2900(owner);
    }
}
