// Stand-in for the runnable a handler dispatcher posts to resume a delayed coroutine: it runs the
// given resumption.
package D;

public final class a_2 implements Runnable {
    public final Runnable resume;

    public a_2(Runnable resume) {
        this.resume = resume;
    }

    @Override
    public void run() {
        resume.run();
    }
}
