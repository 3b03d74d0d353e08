// Stand-in for the Kingdee Cosmic class kd.bos.dataentity.TypesContainer: creates an instance of a class by name.
package kd.bos.dataentity;

public final class TypesContainer {

    private TypesContainer() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            return (T) Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + className, e);
        }
    }
}
