/**
 * Parent's constructor calls init, which Child overrides; it runs before Child's field
 * initializer, so new Child() prints 0.
 */
public class Snippet {
    static class Parent {
        int count;

        Parent() {
            init();
        }

        void init() {
            count = 0;
        }
    }

    static class Child extends Parent {
        int value = 1;

        void init() { // V6052
            System.out.println(value);
        }
    }
}
