// Stand-in for the runnable a handler dispatcher posts to resume a delayed coroutine: it runs the
// given resumption.
package kotlinx.coroutines.android;

public final class ResumeRunnable implements Runnable {
    public final Runnable resume;

    public ResumeRunnable(Runnable resume) {
        this.resume = resume;
    }

    @Override
    public void run() {
        resume.run();
    }
}
