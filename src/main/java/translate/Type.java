/*
 * Wraps an ASM type to represent the types of the policy language, with a null wrapped value
 * standing for the type of the null literal. Constants cover the primitives, void, Object and
 * String, while referenceType and type build other types from an internal name or a Class.
 * isPrimitive, isAssignableFrom, toClass, toString, equals and hashCode test for the null type
 * first, so they never touch the missing ASM value.
 */
package translate;

public final class Type {
    public static final Type BYTE = new Type(org.objectweb.asm.Type.BYTE_TYPE);
    public static final Type CHAR = new Type(org.objectweb.asm.Type.CHAR_TYPE);
    public static final Type DOUBLE = new Type(org.objectweb.asm.Type.DOUBLE_TYPE);
    public static final Type FLOAT = new Type(org.objectweb.asm.Type.FLOAT_TYPE);
    public static final Type INT = new Type(org.objectweb.asm.Type.INT_TYPE);
    public static final Type LONG = new Type(org.objectweb.asm.Type.LONG_TYPE);
    public static final Type SHORT = new Type(org.objectweb.asm.Type.SHORT_TYPE);
    public static final Type VOID = new Type(org.objectweb.asm.Type.VOID_TYPE);
    public static final Type BOOLEAN = new Type(org.objectweb.asm.Type.BOOLEAN_TYPE);
    public static final Type OBJECT = referenceType("java/lang/Object");
    public static final Type STRING = referenceType("java/lang/String");
    /**
     * The type of the null literal: it equals only itself, prints as ?, and has no Class.
     */
    public static final Type NULL = new Type(null);

    final org.objectweb.asm.Type type;
    
    Type(org.objectweb.asm.Type type) {
	this.type = type;
    }

    public static Type referenceType(String identifier) {
	return new Type(org.objectweb.asm.Type.getObjectType(identifier));
    }

    public static Type type(Class c) {
	return new Type(org.objectweb.asm.Type.getType(c));
    }

    /**
     * Local slots a value occupies: 2 for long and double, 0 for void, 1 otherwise.
     */
    public int getLocalSize() {
	return type.getSize();
    }

    public boolean isAssignableFrom(Type t) {
	// Allowed are the same type, any non-primitive into Object, or null into any non-primitive.
	// E.g. OBJECT.isAssignableFrom(STRING) and STRING.isAssignableFrom(NULL) are true,
	// INT.isAssignableFrom(NULL) is false, and no widening such as int to long is accepted.
	return equals(t) || equals(OBJECT) && !t.isPrimitive() || !isPrimitive() && t.isNullType();
    }

    public boolean isPrimitive() {
	if (isNullType())
	    return false;
	// Every sort except OBJECT and ARRAY counts as primitive, including VOID.
	int sort = type.getSort();
	return sort != org.objectweb.asm.Type.OBJECT && sort != org.objectweb.asm.Type.ARRAY;
    }

    public String getObjectString() {
	return type.getInternalName();
    }

    public boolean isNullType() {
	return type == null;
    }

    public Class toClass() {
	return isNullType() ? null : TypeOps.classOf(type);
    }

    public String toString() {
	return isNullType() ? "?" : type.toString();
    }

    public boolean equals(Object o) {
	if (!(o instanceof Type))
	    return false;
	Type t = (Type) o;
	// NULL equals only NULL, and hashCode gives it 0 to stay consistent with that.
	return isNullType() ? t.isNullType() : type.equals(t.type);
    }

    public int hashCode() {
	return isNullType() ? 0 : type.hashCode();
    }    
}
