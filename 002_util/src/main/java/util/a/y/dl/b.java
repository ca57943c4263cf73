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

public final class b implements TypeAdapterFactory {
   private final ConstructorConstructor ॱ;

   public b(ConstructorConstructor constructorConstructor) {
      this.ॱ = constructorConstructor;
   }

   public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      Type type = typeToken.getType();
      Class<? super T> rawType = typeToken.getRawType();
      // Returning null lets Gson try other factories for non-collection types.
      if (!Collection.class.isAssignableFrom(rawType)) {
         return null;
      } else {
         Type elementType = $Gson$Types.getCollectionElementType(type, rawType);
         TypeAdapter<?> elementTypeAdapter = gson.getAdapter(TypeToken.get(elementType));
         ObjectConstructor<T> constructor = this.ॱ.get(typeToken);
         TypeAdapter<T> result = new b.d(gson, elementType, elementTypeAdapter, constructor);
         return result;
      }
   }

   private static final class d<E> extends TypeAdapter<Collection<E>> {
      private final TypeAdapter<E> ˋ;
      private final ObjectConstructor<? extends Collection<E>> ˏ;

      public d(Gson context, Type elementType, TypeAdapter<E> elementTypeAdapter, ObjectConstructor<? extends Collection<E>> collectionFactory) {
         // Gson's runtime-type wrapper is package-private: elements go to the adapter of the declared element type.
         this.ˋ = elementTypeAdapter;
         this.ˏ = collectionFactory;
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
            Collection<E> collection = this.ˏ.construct();
            in.beginArray();

            while(in.hasNext()) {
               E instance = this.ˋ.read(in);
               collection.add(instance);
            }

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
               this.ˋ.write(out, element);
            }

            out.endArray();
         }

      }
   }
}
