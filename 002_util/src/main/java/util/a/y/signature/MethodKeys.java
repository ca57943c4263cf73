/*
 * Builds string keys that identify a method or a class by JVM-style type descriptors. keyOf
 * dispatches on its input. A Method yields its declaring class path plus its signature. A Class
 * yields its path plus the signatures of the methods findMethods selects, joined by commas. For
 * primitives, typeDescriptor reads a table that the static initializer fills once from an encoded
 * char array through decode, so initData must run before that table is built.
 */
package util.a.y.signature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import util.collect2.SyncArrayList;

public final class MethodKeys {
   /**
    * Keyed by primitive class name; a primitive whose name is not in the table makes
    * typeDescriptor return null.
    */
   private static final HashMap<String, String> primitiveDescriptors;
   private static char[] encodedChars;
   private static long decodeKey;

   // JVM type descriptor: primitives from the table, arrays with slashes, classes as L...;
   public static String typeDescriptor(Class<?> type) {
      if (type.isPrimitive()) {
         return primitiveDescriptors.get(type.getName());
      }

      // Array names are already descriptors apart from dots, so String[] gives
      // "[Ljava.lang.String;" and then "[Ljava/lang/String;".
      if (type.isArray()) {
         return type.getName().replace('.', '/');
      }

      // For example, String becomes "Ljava/lang/String;".
      return 'L' + type.getName().replace('.', '/') + ';';
   }

   // Format: name|(params)return|static flag (1 or 0)
   public static String methodSignature(Method method) {
      // Abstract methods are rejected, so classKey relies on findMethods having filtered them out
      // first.
      if (Modifier.isAbstract(method.getModifiers())) {
         throw new IllegalArgumentException();
      }

      StringBuilder builder = new StringBuilder();
      builder.append(method.getName()).append('|').append('(');
      Class<?>[] parameters = method.getParameterTypes();
      int count = parameters.length;

      for (int index = 0; index < count; ++index) {
         builder.append(typeDescriptor(parameters[index]));
      }

      // signatureBuilder is the same object as builder, so the flag appended below ends up in the
      // returned string; an instance method foo(String) returning String gives
      // "foo|(Ljava/lang/String;)Ljava/lang/String;|0".
      StringBuilder signatureBuilder = builder.append(')').append(typeDescriptor(method.getReturnType())).append('|');
      int staticFlag;
      if (Modifier.isStatic(method.getModifiers())) {
         staticFlag = 1;
      } else {
         staticFlag = 0;
      }

      signatureBuilder.append(staticFlag);
      return builder.toString();
   }

   // Non-synthetic, non-abstract methods; if any carries the annotation, only those are returned
   public static Method[] findMethods(Class<?> obj, Class<? extends Annotation> annotation) {
      SyncArrayList<Method> result = new SyncArrayList<>();
      // Once an annotated method is seen, earlier unannotated ones are cleared and later
      // unannotated ones are skipped.
      boolean hasAnnotation = false;
      Method[] declaredMethods = obj.getDeclaredMethods();
      int count = declaredMethods.length;

      for (int index = 0; index < count; ++index) {
         Method m = declaredMethods[index];
         if (m.isSynthetic()) {
            continue;
         }

         if (!Modifier.isAbstract(m.getModifiers())) {
            if (annotation != null && m.isAnnotationPresent(annotation)) {
               if (!hasAnnotation) {
                  result.clear();
                  hasAnnotation = true;
               }

               result.add(m);
               continue;
            }

            if (!hasAnnotation) {
               result.add(m);
            }
         }
      }

      // Order follows getDeclaredMethods, which the JDK does not promise to sort, so class keys
      // may list signatures in any order.
      return result.toArray(new Method[result.size()]);
   }

   /**
    * For that foo in class a.B this yields "a/B,foo|(Ljava/lang/String;)Ljava/lang/String;|0".
    */
   public static String fullMethodKey(Method method) {
      return method.getDeclaringClass().getName().replace('.', '/') + ',' + methodSignature(method);
   }

   public static String classKey(Class<?> obj, Class<? extends Annotation> annotation) {
      Method[] meths = findMethods(obj, annotation);
      StringBuilder keyBuilder = new StringBuilder();
      // A class with no selected methods yields an empty string rather than just its name.
      if (meths.length > 0) {
         keyBuilder.append(obj.getName().replace('.', '/')).append(',');

         for (Method m : meths) {
            keyBuilder.append(methodSignature(m)).append(',');
         }

         // drop the trailing separator
         keyBuilder.deleteCharAt(keyBuilder.length() - 1);
      }

      return keyBuilder.toString();
   }

   /**
    * annotation matters only for Class input; any other object, null included, throws
    * IllegalArgumentException.
    */
   public static String keyOf(Object obj, Class<? extends Annotation> annotation) {
      if (obj instanceof Method) {
         return fullMethodKey((Method)obj);
      } else if (obj instanceof Class) {
         return classKey((Class)obj, annotation);
      } else {
         throw new IllegalArgumentException();
      }
   }

   // Decodes count chars of the encoded table starting at start
   private static String decode(int count, char key, int start) {
      char[] buffer = new char[count];

      for (int i = 0; i < count; ++i) {
         // Each char is XORed with its index times decodeKey and with the per-call key in long
         // arithmetic, and the casts keep only the low 16 bits.
         buffer[i] = (char)((int)(encodedChars[start + i] ^ i * decodeKey ^ key));
      }

      return new String(buffer);
   }

   /**
    * decode reads both fields, so this must run before any decode call; the static block calls it
    * first.
    */
   static void initData() {
      decodeKey = 7414721382530093330L;
      encodedChars = new char[]{'b', '\u117d', '\u224b', '\u335a', '\u442d', '\u553b', '\u6602', 'Z', 'b', '\u116b', '\u2250',
            '\u3353', 'B', '\u3d89', '\u2c90', '\u1faf', '\u0eae', '\u7ecf', 's', '\u117a', '\u224b', '\u3344',
            '\u443c', '\ua150', '\u81f7', '\u90e2', '\ua3ce', 'I', 'l', '\u117d', '\u224a', '\u3351', 'J', 'f',
            '\u117e', '\u224b', '\u3357', '\u443c', 'F', '\ucd5b', '\udc42', '\uef6e', '\ufe6b', '\u891b', '\u9800',
            '\u8794', '\u50b4', '\u41bf', '\u728f', '\u6390', 'V'};
   }

   static {
      initData();
      primitiveDescriptors = new HashMap<>();
      // Each entry pairs a decoded name with a one-char decoded value taken from consecutive
      // slices of the table, so the lengths, offsets and keys must match the array exactly.
      primitiveDescriptors.put(decode(7, '\0', 0).intern(), decode(1, '\0', 7).intern());
      primitiveDescriptors.put(decode(4, '\0', 8).intern(), decode(1, '\0', 12).intern());
      primitiveDescriptors.put(decode(4, '\u3dea', 13).intern(), decode(1, '\u7e8c', 17).intern());
      primitiveDescriptors.put(decode(5, '\0', 18).intern(), decode(1, '\ua103', 23).intern());
      primitiveDescriptors.put(decode(3, '\u819e', 24).intern(), decode(1, '\0', 27).intern());
      primitiveDescriptors.put(decode(4, '\0', 28).intern(), decode(1, '\0', 32).intern());
      primitiveDescriptors.put(decode(5, '\0', 33).intern(), decode(1, '\0', 38).intern());
      primitiveDescriptors.put(decode(6, '\ucd3f', 39).intern(), decode(1, '\u87d0', 45).intern());
      primitiveDescriptors.put(decode(4, '\u50c2', 46).intern(), decode(1, '\0', 50).intern());
   }
}
