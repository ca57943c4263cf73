package util.a.y.dl;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;

import util.a.y.dm.$Gson$Types;
import util.a.y.dm.ConstructorConstructor;
import util.a.y.dm.ObjectConstructor;
import util.a.y.dn.Gson;
import util.a.y.dn.TypeAdapter;
import util.a.y.dn.TypeAdapterFactory;
import util.a.y.dr.JsonReader;
import util.a.y.dr.JsonToken;
import util.a.y.dr.JsonWriter;
import util.a.y.du.TypeToken;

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
         // The wrapper picks an adapter by each element's runtime type when writing.
         this.ˋ = new TypeAdapterRuntimeTypeWrapper<>(context, elementTypeAdapter, elementType);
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
