/*
 * Gson factory that reads and writes any Collection type as a JSON array. create resolves the
 * element type from the requested type, takes the element adapter from the Gson instance and a
 * constructor for the concrete collection, and wraps them in Adapter. Reading builds a fresh
 * collection and fills it element by element; writing emits each element through the same element
 * adapter, so both directions go through the declared element type.
 */
package util.a.y.dl;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.reflect.TypeToken;

public final class CollectionTypeAdapterFactory implements TypeAdapterFactory {
   /**
    * Supplies the constructor for each requested collection type; it is given when the factory is
    * created and kept for every create call.
    */
   private final ConstructorConstructor constructorConstructor;

   public CollectionTypeAdapterFactory(ConstructorConstructor constructorConstructor) {
      this.constructorConstructor = constructorConstructor;
   }

   public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      Type type = typeToken.getType();
      Class<? super T> rawType = typeToken.getRawType();
      // Returning null lets Gson try other factories for non-collection types.
      if (!Collection.class.isAssignableFrom(rawType)) {
         return null;
      } else {
         // For a declared List<String> the element type resolves to String; a raw Collection gives
         // Object.
         Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
         TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
         // The constructor matches the requested type, so each read gets a new, empty collection
         // of that type to add to.
         ObjectConstructor<T> constructor = this.constructorConstructor.get(typeToken);
         return new Adapter(gson, elementType, elementTypeAdapter, constructor);
      }
   }

   private static final class Adapter<E> extends TypeAdapter<Collection<E>> {
      private final TypeAdapter<E> elementTypeAdapter;
      private final ObjectConstructor<? extends Collection<E>> constructor;

      public Adapter(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> collectionFactory) {
         // Gson's runtime-type wrapper is package-private: elements go to the adapter of the declared element type.
         this.elementTypeAdapter = elementTypeAdapter;
         this.constructor = collectionFactory;
      }

      @Override
      public Collection<E> read(JsonReader in) throws IOException {
         // A JSON null reads as a null collection, not an empty one.
         if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
         } else {
            // The collection is built before beginArray, so a non-array token throws after
            // construction. Null elements are added as they are.
            Collection<E> collection = this.constructor.construct();
            in.beginArray();

            while(in.hasNext()) {
               // Elements are read in array order, so the JSON ["a", null] becomes a collection
               // holding "a" and then null.
               E instance = this.elementTypeAdapter.read(in);
               collection.add(instance);
            }

            // Consumes the closing bracket; without it the reader would still be inside the array
            // for the next value.
            in.endArray();
            return collection;
         }
      }

      @Override
      public void write(JsonWriter out, Collection<E> collection) throws IOException {
         // A null collection is written as JSON null. Null elements go to the element adapter.
         if (collection == null) {
            out.nullValue();
         } else {
            out.beginArray();

            for (E element : collection) {
               // Elements are written in the collection's iteration order, so the output order of
               // a set follows that set.
               this.elementTypeAdapter.write(out, element);
            }

            out.endArray();
         }

      }
   }
}
