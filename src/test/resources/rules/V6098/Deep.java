/**
 * C's dotask differs only in case from doTask, which C inherits from Worker through B, A and
 * NamedWorker.
 */
public class Deep {
    interface Worker {
        default void doTask() { }
    }

    interface NamedWorker extends Worker { }

    static class A implements NamedWorker { }

    static class B extends A { }

    static class C extends B {
        void dotask() { } // V6098
    }
}
