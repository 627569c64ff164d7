package translate;

/**
 * The runtime classes of ASM's descriptor types.
 */
class TypeOps {

	/**
	 * Primitive types give their class, such as int.class; reference and array types are loaded
	 * by name. A class that cannot be loaded throws IllegalArgumentException.
	 */
	static Class classOf(org.objectweb.asm.Type type) {
		String name;
		switch (type.getSort()) {
		case org.objectweb.asm.Type.VOID:
			return void.class;
		case org.objectweb.asm.Type.BOOLEAN:
			return boolean.class;
		case org.objectweb.asm.Type.CHAR:
			return char.class;
		case org.objectweb.asm.Type.BYTE:
			return byte.class;
		case org.objectweb.asm.Type.SHORT:
			return short.class;
		case org.objectweb.asm.Type.INT:
			return int.class;
		case org.objectweb.asm.Type.FLOAT:
			return float.class;
		case org.objectweb.asm.Type.LONG:
			return long.class;
		case org.objectweb.asm.Type.DOUBLE:
			return double.class;
		case org.objectweb.asm.Type.ARRAY:
			// Class.forName takes arrays by descriptor with dots: "[Ljava.lang.String;".
			name = type.getDescriptor().replace('/', '.');
			break;
		default:
			name = type.getClassName();
		}
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Class[] getClasses(org.objectweb.asm.Type[] types) {
		Class[] classes = new Class[types.length];
		for (int i = 0; i < types.length; i++)
			classes[i] = classOf(types[i]);
		return classes;
	}
}
