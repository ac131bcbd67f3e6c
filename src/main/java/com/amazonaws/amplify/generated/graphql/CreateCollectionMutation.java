/*
 * Defines the CreateCollection GraphQL mutation and converts its response between reader and
 * writer callbacks and immutable Java objects. A caller builds the operation from a
 * CreateCollectionInput, either directly or through Builder, and Variables holds that input under
 * the key "input" and writes it out through input.marshaller(). On the response side, Data.Mapper
 * reads the createCollection field and hands each nested object to the Mapper of its class
 * (CreateCollection, UserFiles, Item, and the wrappers around the S3Object fragment). Each Mapper
 * reads by fixed positions in its class's static $responseFields array, and each marshaller()
 * walks the same positions to write the object back out. Every class that defines equals also
 * caches its toString and hashCode after first use.
 */
package com.amazonaws.amplify.generated.graphql;

import d.a.a.a.b.g_2;
import d.a.a.a.e_2;
import d.a.a.a.f_2;
import d.a.a.a.h_2;
import d.a.a.a.i_2;
import d.a.a.a.k_2;
import d.a.a.a.o;
import d.a.a.a.p;
import d.a.a.a.q;
import d.a.a.a.r;
import d.a.a.a.s;

import fragment.S3Object;

import type.CollectionType;
import type.CreateCollectionInput;
import type.CustomType;
import type.Visibility;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data fills both of the first two type arguments, so the parsed response and the value handed
 * back by a(Data) have the same type, and a(Data) can return its argument unchanged.
 */
public final class CreateCollectionMutation implements h_2<CreateCollectionMutation.Data, CreateCollectionMutation.Data, CreateCollectionMutation.Variables> {
  /**
   * One shared anonymous instance serves every call to name(). Its name matches the operation name
   * written in the query text returned by c().
   */
  private static final k_2 OPERATION_NAME = new k_2() {
    @Override
    public String name() {
      return "CreateCollection";
    }
  };

  /**
   * Set once in the constructor and never replaced. d() returns this same instance, so callers get
   * the map and writer built around the original input.
   */
  private final Variables variables;

  /**
   * Before Variables is built, input passes through d.a.a.a.b.h_2.a with the message "input ==
   * null". Builder.build sends the same value through that helper again before calling here.
   */
  public CreateCollectionMutation(CreateCollectionInput input) {
    d.a.a.a.b.h_2.a(input, "input == null");
    variables = new Variables(input);
  }

  /**
   * Returns a new Builder each time; Builder keeps no shared state between instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String a() {
    // Returns a fixed constant. It is not computed from the text in c() at run time, so editing
    // the query text leaves this value unchanged.
    return "dda470d44a71e146f129363e64c306d405cf4fb4affa7f5c8116957b34340cb1";
  }

  @Override
  public String c() {
    // The fields selected under createCollection, and under userFiles.items, appear in the same
    // order as the entries of CreateCollection.$responseFields and Item.$responseFields. Each
    // original, preview and waveform selection spreads the S3Object fragment defined at the end of
    // the text, which is why every wrapper class reads __typename and then a fragment entry.
    return "mutation CreateCollection($input: CreateCollectionInput!) {\n"
        + "  createCollection(input: $input) {\n"
        + "    __typename\n"
        + "    id\n"
        + "    sortKey\n"
        + "    comment\n"
        + "    createdAt\n"
        + "    description\n"
        + "    fileVersion\n"
        + "    metadata\n"
        + "    original {\n"
        + "      __typename\n"
        + "      ...S3Object\n"
        + "    }\n"
        + "    preview {\n"
        + "      __typename\n"
        + "      ...S3Object\n"
        + "    }\n"
        + "    startTime\n"
        + "    endTime\n"
        + "    title\n"
        + "    type\n"
        + "    updatedAt\n"
        + "    visibility\n"
        + "    waveform {\n"
        + "      __typename\n"
        + "      ...S3Object\n"
        + "    }\n"
        + "    userFiles {\n"
        + "      __typename\n"
        + "      items {\n"
        + "        __typename\n"
        + "        id\n"
        + "        sortKey\n"
        + "        original {\n"
        + "          __typename\n"
        + "          ...S3Object\n"
        + "        }\n"
        + "        createdAt\n"
        + "        type\n"
        + "        visibility\n"
        + "        preview {\n"
        + "          __typename\n"
        + "          ...S3Object\n"
        + "        }\n"
        + "        waveform {\n"
        + "          __typename\n"
        + "          ...S3Object\n"
        + "        }\n"
        + "      }\n"
        + "      nextToken\n"
        + "    }\n"
        + "  }\n"
        + "}\n"
        + "fragment S3Object on S3Object {\n"
        + "  __typename\n"
        + "  bucket\n"
        + "  key\n"
        + "  metadata\n"
        + "  name\n"
        + "  region\n"
        + "  localUri\n"
        + "  mimeType\n"
        + "}";
  }

  /**
   * Returns the parsed Data unchanged. No conversion happens between what Data.Mapper builds and
   * what callers receive.
   */
  @Override
  public Data a(Data data) {
    return data;
  }

  @Override
  public p<Data> b() {
    // Builds a fresh Data.Mapper on every call, and that mapper creates its own
    // CreateCollection.Mapper. No mapper state is shared between calls.
    return new Data.Mapper();
  }

  @Override
  public k_2 name() {
    return OPERATION_NAME;
  }

  @Override
  public Variables d() {
    return variables;
  }

  /**
   * Holds the top-level response as one nullable createCollection object. Its only writer is the q
   * returned by a(), and its only reader is the nested Mapper.
   */
  public static class Data implements i_2.a_2 {
    static final o[] $responseFields;

    static {
      // The outer map holds one argument, and the inner map holds two entries. Together they
      // record that argument "input" is bound to the operation variable named "input" rather than
      // to a literal value.
      g_2 arguments = new g_2<>(1);
      g_2 inputArgument = new g_2<>(2);
      inputArgument.a("kind", "Variable");
      inputArgument.a("variableName", "input");
      // The inner map is turned into its built form with inputArgument.a() before it is stored,
      // and the outer map is built the same way when the field entry below is made.
      arguments.a("input", inputArgument.a());
      // The fourth argument, true, matches the fact that the Data constructor accepts a null
      // createCollection without any check.
      $responseFields = new o[] {
        o.c("createCollection", "createCollection", arguments.a(), true, Collections.emptyList())
      };
    }

    /**
     * May be null. The Data constructor stores it as given, and toString, equals, hashCode and the
     * marshaller each handle the null case.
     */
    final CreateCollection createCollection;

    /**
     * Built lazily on the first toString call and reused afterwards. Two threads racing on the
     * first call both build an equal string, so the result does not depend on which write lands
     * last.
     */
    private volatile String $toString;

    /**
     * Only meaningful once $hashCodeMemoized is true. Both fields are volatile, and a racing
     * thread that sees the flag still false recomputes the same value from the final fields.
     */
    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(CreateCollection createCollection) {
      this.createCollection = createCollection;
    }

    @Override
    public q a() {
      return new q() {
        @Override
        public void a(s writer) {
          // When createCollection is null, null is written in place of a marshaller; otherwise the
          // nested object writes its own fields through the writer it is given.
          writer.a($responseFields[0], createCollection != null ? createCollection.marshaller() : null);
        }
      };
    }

    public CreateCollection getCreateCollection() {
      return this.createCollection;
    }

    @Override
    public String toString() {
      // The cached string embeds createCollection.toString(), which is itself cached once it is
      // computed.
      if ($toString == null) {
        $toString = "Data{"
          + "createCollection=" + createCollection
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Two Data objects that both hold null are equal; otherwise equality is delegated to
        // CreateCollection.equals.
        return ((this.createCollection == null) ? (that.createCollection == null) : this.createCollection.equals(that.createCollection));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field step multiplies by 1000003 and then XORs in the field's hash. With
      // createCollection null the result is 1 * 1000003 ^ 0 = 1000003, and that value is stored
      // before the flag is set.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (createCollection == null) ? 0 : createCollection.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Data> {
      /**
       * Created once per Data.Mapper and reused for every response that this mapper reads.
       */
      final CreateCollection.Mapper createCollectionFieldMapper = new CreateCollection.Mapper();

      @Override
      public Data a(r reader) {
        // The callback receives a reader for the nested object and passes it straight to the
        // shared CreateCollection.Mapper.
        final CreateCollection createCollection = reader.a($responseFields[0], new r.d_2<CreateCollection>() {
          @Override
          public CreateCollection a(r reader) {
            return createCollectionFieldMapper.a(reader);
          }
        });
        return new Data(createCollection);
      }
    }
  }

  /**
   * Holds the created collection's eighteen response fields. Typename, id and type are the fields
   * its methods dereference without a null test.
   */
  public static class CreateCollection {
    /**
     * The marshaller and the Mapper below address this array by fixed index (0 for __typename up
     * to 17 for userFiles), so inserting or reordering an entry means shifting every index in both
     * places. The entries whose fourth argument is false (__typename, id, type) are exactly the
     * constructor arguments sent through d.a.a.a.b.h_2.a.
     */
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      o.d("sortKey", "sortKey", null, true, Collections.emptyList()),
      o.d("comment", "comment", null, true, Collections.emptyList()),
      o.a("createdAt", "createdAt", null, true, CustomType.AWSDATETIME, Collections.emptyList()),
      o.d("description", "description", null, true, Collections.emptyList()),
      o.d("fileVersion", "fileVersion", null, true, Collections.emptyList()),
      o.d("metadata", "metadata", null, true, Collections.emptyList()),
      o.c("original", "original", null, true, Collections.emptyList()),
      o.c("preview", "preview", null, true, Collections.emptyList()),
      o.a("startTime", "startTime", null, true, Collections.emptyList()),
      o.a("endTime", "endTime", null, true, Collections.emptyList()),
      o.d("title", "title", null, true, Collections.emptyList()),
      o.d("type", "type", null, false, Collections.emptyList()),
      o.a("updatedAt", "updatedAt", null, true, CustomType.AWSDATETIME, Collections.emptyList()),
      o.d("visibility", "visibility", null, true, Collections.emptyList()),
      o.c("waveform", "waveform", null, true, Collections.emptyList()),
      o.c("userFiles", "userFiles", null, true, Collections.emptyList())
    };

    final String typename;

    final String id;

    final String sortKey;

    final String comment;

    /**
     * Kept as the String read through the CustomType.AWSDATETIME entry; this class does no date
     * parsing or formatting. updatedAt is handled the same way.
     */
    final String createdAt;

    final String description;

    final String fileVersion;

    final String metadata;

    final Original original;

    final Preview preview;

    /**
     * Read as a Double through a plain entry with no CustomType, unlike id, createdAt and
     * updatedAt. The same applies to endTime.
     */
    final Double startTime;

    final Double endTime;

    final String title;

    /**
     * Stored as a CollectionType enum constant. The Mapper converts it from its name with valueOf,
     * and the marshaller writes it back with name().
     */
    final CollectionType type;

    final String updatedAt;

    final Visibility visibility;

    final Waveform waveform;

    /**
     * Holds the nested userFiles list object and its nextToken; it may be null.
     */
    final UserFiles userFiles;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public CreateCollection(String typename, String id, String sortKey,
        String comment, String createdAt, String description,
        String fileVersion, String metadata, Original original,
        Preview preview, Double startTime, Double endTime,
        String title, CollectionType type, String updatedAt,
        Visibility visibility, Waveform waveform, UserFiles userFiles) {
      // Typename, id and type pass through d.a.a.a.b.h_2.a with an "x == null" message before they
      // are stored. equals and hashCode later call methods on these three fields without testing
      // them for null.
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.id = d.a.a.a.b.h_2.a(id, "id == null");
      // All fields other than typename, id and type are stored exactly as given, so any of them
      // may be null.
      this.sortKey = sortKey;
      this.comment = comment;
      this.createdAt = createdAt;
      this.description = description;
      this.fileVersion = fileVersion;
      this.metadata = metadata;
      this.original = original;
      this.preview = preview;
      this.startTime = startTime;
      this.endTime = endTime;
      this.title = title;
      this.type = d.a.a.a.b.h_2.a(type, "type == null");
      this.updatedAt = updatedAt;
      this.visibility = visibility;
      this.waveform = waveform;
      this.userFiles = userFiles;
    }

    /**
     * The only public accessor on this class; the other fields are reached directly, since they
     * are package-private.
     */
    public String getId() {
      return id;
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          // Writes fields in index order 0 through 17, in the same order the Mapper reads them.
          writer.a($responseFields[0], typename);
          // Entries built with a CustomType are cast to o.c_2, and their values are passed as
          // Object. The same pattern is used for createdAt (index 4) and updatedAt (index 14).
          writer.a((o.c_2) $responseFields[1], (Object) id);
          writer.a($responseFields[2], sortKey);
          writer.a($responseFields[3], comment);
          writer.a((o.c_2) $responseFields[4], (Object) createdAt);
          writer.a($responseFields[5], description);
          writer.a($responseFields[6], fileVersion);
          writer.a($responseFields[7], metadata);
          // Each nested object is written through its own marshaller(), and null is written when
          // it is absent. The same pattern is used for preview, waveform and userFiles.
          writer.a($responseFields[8], original != null ? original.marshaller() : null);
          writer.a($responseFields[9], preview != null ? preview.marshaller() : null);
          writer.a($responseFields[10], startTime);
          writer.a($responseFields[11], endTime);
          writer.a($responseFields[12], title);
          // type.name() is called without a null test because the constructor routes type through
          // the helper. visibility, the other enum, is tested for null first.
          writer.a($responseFields[13], type.name());
          writer.a((o.c_2) $responseFields[14], (Object) updatedAt);
          writer.a($responseFields[15], visibility != null ? visibility.name() : null);
          writer.a($responseFields[16], waveform != null ? waveform.marshaller() : null);
          writer.a($responseFields[17], userFiles != null ? userFiles.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        // Concatenates all eighteen fields once; nested objects contribute their own cached
        // toString output.
        $toString = "CreateCollection{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "sortKey=" + sortKey + ", "
          + "comment=" + comment + ", "
          + "createdAt=" + createdAt + ", "
          + "description=" + description + ", "
          + "fileVersion=" + fileVersion + ", "
          + "metadata=" + metadata + ", "
          + "original=" + original + ", "
          + "preview=" + preview + ", "
          + "startTime=" + startTime + ", "
          + "endTime=" + endTime + ", "
          + "title=" + title + ", "
          + "type=" + type + ", "
          + "updatedAt=" + updatedAt + ", "
          + "visibility=" + visibility + ", "
          + "waveform=" + waveform + ", "
          + "userFiles=" + userFiles
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CreateCollection) {
        CreateCollection that = (CreateCollection) o;
        // typename, id and type are compared directly with equals. Every other field goes through
        // a null-safe comparison in which two nulls count as equal.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && ((this.sortKey == null) ? (that.sortKey == null) : this.sortKey.equals(that.sortKey))
         && ((this.comment == null) ? (that.comment == null) : this.comment.equals(that.comment))
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
         && ((this.description == null) ? (that.description == null) : this.description.equals(that.description))
         && ((this.fileVersion == null) ? (that.fileVersion == null) : this.fileVersion.equals(that.fileVersion))
         && ((this.metadata == null) ? (that.metadata == null) : this.metadata.equals(that.metadata))
         && ((this.original == null) ? (that.original == null) : this.original.equals(that.original))
         && ((this.preview == null) ? (that.preview == null) : this.preview.equals(that.preview))
         && ((this.startTime == null) ? (that.startTime == null) : this.startTime.equals(that.startTime))
         && ((this.endTime == null) ? (that.endTime == null) : this.endTime.equals(that.endTime))
         && ((this.title == null) ? (that.title == null) : this.title.equals(that.title))
         && this.type.equals(that.type)
         && ((this.updatedAt == null) ? (that.updatedAt == null) : this.updatedAt.equals(that.updatedAt))
         && ((this.visibility == null) ? (that.visibility == null) : this.visibility.equals(that.visibility))
         && ((this.waveform == null) ? (that.waveform == null) : this.waveform.equals(that.waveform))
         && ((this.userFiles == null) ? (that.userFiles == null) : this.userFiles.equals(that.userFiles));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds the eighteen fields in declaration order, and any null field contributes 0. int
      // multiplication wraps on overflow: for two fields whose hashes were both 0, the result
      // would be (1000003 * 1000003) truncated to int, which is -721379959.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= (sortKey == null) ? 0 : sortKey.hashCode();
        h *= 1000003;
        h ^= (comment == null) ? 0 : comment.hashCode();
        h *= 1000003;
        h ^= (createdAt == null) ? 0 : createdAt.hashCode();
        h *= 1000003;
        h ^= (description == null) ? 0 : description.hashCode();
        h *= 1000003;
        h ^= (fileVersion == null) ? 0 : fileVersion.hashCode();
        h *= 1000003;
        h ^= (metadata == null) ? 0 : metadata.hashCode();
        h *= 1000003;
        h ^= (original == null) ? 0 : original.hashCode();
        h *= 1000003;
        h ^= (preview == null) ? 0 : preview.hashCode();
        h *= 1000003;
        h ^= (startTime == null) ? 0 : startTime.hashCode();
        h *= 1000003;
        h ^= (endTime == null) ? 0 : endTime.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= (updatedAt == null) ? 0 : updatedAt.hashCode();
        h *= 1000003;
        h ^= (visibility == null) ? 0 : visibility.hashCode();
        h *= 1000003;
        h ^= (waveform == null) ? 0 : waveform.hashCode();
        h *= 1000003;
        h ^= (userFiles == null) ? 0 : userFiles.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * The four nested mappers are created once per CreateCollection.Mapper and reused for every
     * nested object that this mapper reads.
     */
    public static final class Mapper implements p<CreateCollection> {
      final Original.Mapper originalFieldMapper = new Original.Mapper();

      final Preview.Mapper previewFieldMapper = new Preview.Mapper();

      final Waveform.Mapper waveformFieldMapper = new Waveform.Mapper();

      final UserFiles.Mapper userFilesFieldMapper = new UserFiles.Mapper();

      @Override
      public CreateCollection a(r reader) {
        // Reads entries in the same index order the marshaller writes them. Each value is taken
        // with the reader method that matches how its entry was built: b for plain strings, a with
        // a cast for CustomType entries, and a with a callback for objects.
        final String typename = reader.b($responseFields[0]);
        final String id = (String) reader.a((o.c_2) $responseFields[1]);
        final String sortKey = reader.b($responseFields[2]);
        final String comment = reader.b($responseFields[3]);
        final String createdAt = (String) reader.a((o.c_2) $responseFields[4]);
        final String description = reader.b($responseFields[5]);
        final String fileVersion = reader.b($responseFields[6]);
        final String metadata = reader.b($responseFields[7]);
        final Original original = reader.a($responseFields[8], new r.d_2<Original>() {
          @Override
          public Original a(r reader) {
            return originalFieldMapper.a(reader);
          }
        });
        final Preview preview = reader.a($responseFields[9], new r.d_2<Preview>() {
          @Override
          public Preview a(r reader) {
            return previewFieldMapper.a(reader);
          }
        });
        // Plain numeric entries are read with reader.a(field) and produce a Double, which is null
        // when the reader returns none.
        final Double startTime = reader.a($responseFields[10]);
        final Double endTime = reader.a($responseFields[11]);
        final String title = reader.b($responseFields[12]);
        final CollectionType type;
        // A null string leaves type null, and it is then passed to the constructor's helper call.
        // A name with no matching CollectionType constant makes valueOf throw
        // IllegalArgumentException.
        String typeStr = reader.b($responseFields[13]);
        type = typeStr != null ? CollectionType.valueOf(typeStr) : null;
        final String updatedAt = (String) reader.a((o.c_2) $responseFields[14]);
        final Visibility visibility;
        // Same conversion as type: a null string leaves visibility null, which the constructor
        // accepts, while an unknown name makes Visibility.valueOf throw IllegalArgumentException.
        String visibilityStr = reader.b($responseFields[15]);
        visibility = visibilityStr != null ? Visibility.valueOf(visibilityStr) : null;
        final Waveform waveform = reader.a($responseFields[16], new r.d_2<Waveform>() {
          @Override
          public Waveform a(r reader) {
            return waveformFieldMapper.a(reader);
          }
        });
        final UserFiles userFiles = reader.a($responseFields[17], new r.d_2<UserFiles>() {
          @Override
          public UserFiles a(r reader) {
            return userFilesFieldMapper.a(reader);
          }
        });
        // The argument order must match the constructor signature exactly. Several neighbouring
        // parameters share the type String, so a swap would still compile.
        return new CreateCollection(typename, id, sortKey, comment, createdAt, description, fileVersion, metadata, original, preview, startTime, endTime, title, type, updatedAt, visibility, waveform, userFiles);
      }
    }
  }

  /**
   * Wraps the S3Object fragment for the top-level original field. Preview and Waveform are built
   * the same way, and only the class names differ.
   */
  public static class Original {
    /**
     * Both entries are named __typename. The first is read as a plain string, and the second
     * carries the type condition list ["S3Object"] and is read through a conditional callback that
     * picks the fragment.
     */
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("__typename", "__typename", Arrays.asList("S3Object"))
    };

    final String typename;

    /**
     * Never null after construction, because the constructor routes it through the helper.
     * marshaller, equals and hashCode all rely on this.
     */
    private final Fragments fragments;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Original(String typename, Fragments fragments) {
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.fragments = d.a.a.a.b.h_2.a(fragments, "fragments == null");
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          // The fragment writes its fields through the same writer, directly after __typename,
          // with no separate nested entry of its own.
          fragments.marshaller().a(writer);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Original{"
          + "__typename=" + typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Original) {
        Original that = (Original) o;
        return this.typename.equals(that.typename)
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Original> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Original a(r reader) {
        final String typename = reader.b($responseFields[0]);
        // The callback is given the condition type string together with a reader, and forwards
        // both to Fragments.Mapper, which decides whether the S3Object fragment applies.
        final Fragments fragments = reader.a($responseFields[1], new r.a_2<Fragments>() {
          @Override
          public Fragments a(String conditionalType, r reader) {
            return fragmentsFieldMapper.a(reader, conditionalType);
          }
        });
        return new Original(typename, fragments);
      }
    }

    /**
     * Holds the one fragment this selection spreads. Each wrapper class declares its own Fragments
     * class, so these nested types are distinct from one another.
     */
    public static class Fragments {
      final S3Object s3Object;

      private volatile String $toString;

      private volatile int $hashCode;

      private volatile boolean $hashCodeMemoized;

      public Fragments(S3Object s3Object) {
        // The s3Object value passes through the helper here, and Fragments.Mapper has already sent
        // it through the same helper before construction.
        this.s3Object = d.a.a.a.b.h_2.a(s3Object, "s3Object == null");
      }

      public q marshaller() {
        return new q() {
          @Override
          public void a(s writer) {
            // Writes the S3Object fields only when s3Object is non-null; otherwise nothing is
            // written for the fragment.
            if (s3Object != null) {
              s3Object.marshaller().a(writer);
            }
          }
        };
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = "Fragments{"
            + "s3Object=" + s3Object
            + "}";
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          // Fragments equality reduces to S3Object.equals. A Fragments object from another wrapper
          // class never matches, because the instanceof test names this nested class.
          return this.s3Object.equals(that.s3Object);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          // With a single field, the result is 1000003 XOR s3Object.hashCode(); for example, a
          // fragment whose hash is 0 gives 1000003.
          h ^= s3Object.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      /**
       * Implements the two-argument b_2 form, so it receives the condition type string as well as
       * the reader.
       */
      public static final class Mapper implements d.a.a.a.b_2<Fragments> {
        final S3Object.Mapper s3ObjectFieldMapper = new S3Object.Mapper();

        @Override
        public Fragments a(r reader, String conditionalType) {
          S3Object s3Object = null;
          // S3Object is read only when conditionalType is listed in S3Object.POSSIBLE_TYPES. For
          // any other type, s3Object stays null and reaches the helper with the message "s3Object
          // == null".
          if (S3Object.POSSIBLE_TYPES.contains(conditionalType)) {
            s3Object = s3ObjectFieldMapper.a(reader);
          }
          return new Fragments(d.a.a.a.b.h_2.a(s3Object, "s3Object == null"));
        }
      }
    }
  }

  /**
   * Wraps the S3Object fragment for the top-level preview field. Its structure mirrors Original,
   * but an Original and a Preview never compare equal, because each equals tests its own class.
   */
  public static class Preview {
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("__typename", "__typename", Arrays.asList("S3Object"))
    };

    final String typename;

    private final Fragments fragments;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Preview(String typename, Fragments fragments) {
      // Both constructor arguments pass through the helper, so typename and fragments are always
      // set whenever marshaller, equals or hashCode run.
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.fragments = d.a.a.a.b.h_2.a(fragments, "fragments == null");
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          // The fragment fields are written after __typename into the writer the caller supplied.
          fragments.marshaller().a(writer);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Preview{"
          + "__typename=" + typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Preview) {
        Preview that = (Preview) o;
        return this.typename.equals(that.typename)
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Preview> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Preview a(r reader) {
        final String typename = reader.b($responseFields[0]);
        // Passes the condition type string and reader through to this class's own
        // Fragments.Mapper.
        final Fragments fragments = reader.a($responseFields[1], new r.a_2<Fragments>() {
          @Override
          public Fragments a(String conditionalType, r reader) {
            return fragmentsFieldMapper.a(reader, conditionalType);
          }
        });
        return new Preview(typename, fragments);
      }
    }

    /**
     * Distinct from Original.Fragments even though the contents match; the two never compare
     * equal.
     */
    public static class Fragments {
      final S3Object s3Object;

      private volatile String $toString;

      private volatile int $hashCode;

      private volatile boolean $hashCodeMemoized;

      public Fragments(S3Object s3Object) {
        this.s3Object = d.a.a.a.b.h_2.a(s3Object, "s3Object == null");
      }

      public q marshaller() {
        return new q() {
          @Override
          public void a(s writer) {
            if (s3Object != null) {
              s3Object.marshaller().a(writer);
            }
          }
        };
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = "Fragments{"
            + "s3Object=" + s3Object
            + "}";
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.s3Object.equals(that.s3Object);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= s3Object.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper implements d.a.a.a.b_2<Fragments> {
        final S3Object.Mapper s3ObjectFieldMapper = new S3Object.Mapper();

        @Override
        public Fragments a(r reader, String conditionalType) {
          S3Object s3Object = null;
          // Reads S3Object only when conditionalType is in S3Object.POSSIBLE_TYPES; otherwise the
          // null value goes to the helper.
          if (S3Object.POSSIBLE_TYPES.contains(conditionalType)) {
            s3Object = s3ObjectFieldMapper.a(reader);
          }
          return new Fragments(d.a.a.a.b.h_2.a(s3Object, "s3Object == null"));
        }
      }
    }
  }

  /**
   * Wraps the S3Object fragment for the top-level waveform field, with the same two-entry layout
   * as Original and Preview.
   */
  public static class Waveform {
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("__typename", "__typename", Arrays.asList("S3Object"))
    };

    final String typename;

    private final Fragments fragments;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Waveform(String typename, Fragments fragments) {
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.fragments = d.a.a.a.b.h_2.a(fragments, "fragments == null");
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          // Writes __typename first, then hands the same writer to the fragment's marshaller.
          fragments.marshaller().a(writer);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Waveform{"
          + "__typename=" + typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Waveform) {
        Waveform that = (Waveform) o;
        return this.typename.equals(that.typename)
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Waveform> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Waveform a(r reader) {
        final String typename = reader.b($responseFields[0]);
        // The conditional callback supplies the type string that Fragments.Mapper checks against
        // S3Object.POSSIBLE_TYPES.
        final Fragments fragments = reader.a($responseFields[1], new r.a_2<Fragments>() {
          @Override
          public Fragments a(String conditionalType, r reader) {
            return fragmentsFieldMapper.a(reader, conditionalType);
          }
        });
        return new Waveform(typename, fragments);
      }
    }

    public static class Fragments {
      final S3Object s3Object;

      private volatile String $toString;

      private volatile int $hashCode;

      private volatile boolean $hashCodeMemoized;

      public Fragments(S3Object s3Object) {
        this.s3Object = d.a.a.a.b.h_2.a(s3Object, "s3Object == null");
      }

      public q marshaller() {
        return new q() {
          @Override
          public void a(s writer) {
            // Writes nothing for the fragment when s3Object is null.
            if (s3Object != null) {
              s3Object.marshaller().a(writer);
            }
          }
        };
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = "Fragments{"
            + "s3Object=" + s3Object
            + "}";
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.s3Object.equals(that.s3Object);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= s3Object.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper implements d.a.a.a.b_2<Fragments> {
        final S3Object.Mapper s3ObjectFieldMapper = new S3Object.Mapper();

        @Override
        public Fragments a(r reader, String conditionalType) {
          S3Object s3Object = null;
          // S3Object is read only when the condition type matches POSSIBLE_TYPES; otherwise null
          // goes to the helper with the message "s3Object == null".
          if (S3Object.POSSIBLE_TYPES.contains(conditionalType)) {
            s3Object = s3ObjectFieldMapper.a(reader);
          }
          return new Fragments(d.a.a.a.b.h_2.a(s3Object, "s3Object == null"));
        }
      }
    }
  }

  /**
   * Holds the userFiles selection: a list of Item objects plus a nextToken string, both of which
   * may be null.
   */
  public static class UserFiles {
    /**
     * Index 1 is a list entry built with o.b. The marshaller writes it with a per-element
     * callback, and the Mapper reads it with a per-element callback.
     */
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.b("items", "items", null, true, Collections.emptyList()),
      o.d("nextToken", "nextToken", null, true, Collections.emptyList())
    };

    final String typename;

    /**
     * Stored as the List instance that the constructor was given. equals and hashCode use
     * List.equals and List.hashCode, which depend on element order.
     */
    final List<Item> items;

    final String nextToken;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public UserFiles(String typename, List<Item> items,
        String nextToken) {
      // Only typename passes through the helper. items and nextToken are stored as given, which
      // matches the false/true flags in $responseFields.
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.items = items;
      this.nextToken = nextToken;
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          // The list callback receives each element as an Object and writes it through that Item's
          // own marshaller.
          writer.a($responseFields[1], items, new s.b_2() {
            @Override
            public void a(Object value, s.a_2 listItemWriter) {
              // The cast assumes every element is an Item; the list is typed List<Item>, so that
              // holds unless raw types were used to fill it.
              listItemWriter.a(((Item) value).marshaller());
            }
          });
          writer.a($responseFields[2], nextToken);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "UserFiles{"
          + "__typename=" + typename + ", "
          + "items=" + items + ", "
          + "nextToken=" + nextToken
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof UserFiles) {
        UserFiles that = (UserFiles) o;
        // Two UserFiles objects with null items lists are equal. Otherwise lists match only when
        // they have the same Items in the same order.
        return this.typename.equals(that.typename)
         && ((this.items == null) ? (that.items == null) : this.items.equals(that.items))
         && ((this.nextToken == null) ? (that.nextToken == null) : this.nextToken.equals(that.nextToken));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        // A null items list contributes 0, which is also what an empty list's hashCode
        // contributes. The two cases hash alike but still differ under equals.
        h ^= (items == null) ? 0 : items.hashCode();
        h *= 1000003;
        h ^= (nextToken == null) ? 0 : nextToken.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<UserFiles> {
      /**
       * One Item.Mapper is shared by every element of every list that this mapper reads.
       */
      final Item.Mapper itemFieldMapper = new Item.Mapper();

      @Override
      public UserFiles a(r reader) {
        final String typename = reader.b($responseFields[0]);
        // For each list element, the outer callback gets a list-item reader and asks it for an
        // object. The inner callback then passes the object reader to the shared Item.Mapper.
        final List<Item> items = reader.a($responseFields[1], new r.c_2<Item>() {
          @Override
          public Item a(r.b_2 reader) {
            return reader.a(new r.d_2<Item>() {
              @Override
              public Item a(r reader) {
                return itemFieldMapper.a(reader);
              }
            });
          }
        });
        // nextToken is read after the list, following the index order of $responseFields.
        final String nextToken = reader.b($responseFields[2]);
        return new UserFiles(typename, items, nextToken);
      }
    }
  }

  /**
   * Holds one element of userFiles.items. It requires more fields than CreateCollection: sortKey
   * and original are guarded here as well.
   */
  public static class Item {
    /**
     * The entries whose fourth argument is false (__typename, id, sortKey, original, type) are
     * exactly the five constructor arguments sent through the helper. The order of entries matches
     * the items selection in the query text.
     */
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("id", "id", null, false, CustomType.ID, Collections.emptyList()),
      o.d("sortKey", "sortKey", null, false, Collections.emptyList()),
      o.c("original", "original", null, false, Collections.emptyList()),
      o.a("createdAt", "createdAt", null, true, CustomType.AWSDATETIME, Collections.emptyList()),
      o.d("type", "type", null, false, Collections.emptyList()),
      o.d("visibility", "visibility", null, true, Collections.emptyList()),
      o.c("preview", "preview", null, true, Collections.emptyList()),
      o.c("waveform", "waveform", null, true, Collections.emptyList())
    };

    final String typename;

    final String id;

    final String sortKey;

    /**
     * Uses Original1 rather than Original, so an item's original never equals a top-level original
     * even when their contents match. preview and waveform use Preview1 and Waveform1 in the same
     * way.
     */
    final Original1 original;

    final String createdAt;

    final CollectionType type;

    final Visibility visibility;

    final Preview1 preview;

    final Waveform1 waveform;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Item(String typename, String id, String sortKey,
        Original1 original, String createdAt, CollectionType type,
        Visibility visibility, Preview1 preview, Waveform1 waveform) {
      // Five fields pass through the helper, and equals and hashCode call methods on all five
      // without a null test.
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.id = d.a.a.a.b.h_2.a(id, "id == null");
      this.sortKey = d.a.a.a.b.h_2.a(sortKey, "sortKey == null");
      this.original = d.a.a.a.b.h_2.a(original, "original == null");
      // createdAt, visibility, preview and waveform are stored as given and may be null.
      this.createdAt = createdAt;
      this.type = d.a.a.a.b.h_2.a(type, "type == null");
      this.visibility = visibility;
      this.preview = preview;
      this.waveform = waveform;
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          writer.a((o.c_2) $responseFields[1], (Object) id);
          writer.a($responseFields[2], sortKey);
          // original.marshaller() is called without a null test because the constructor guards
          // original, unlike preview and waveform below.
          writer.a($responseFields[3], original.marshaller());
          writer.a((o.c_2) $responseFields[4], (Object) createdAt);
          // The enum is written as its name(), the same string that CollectionType.valueOf expects
          // in the Mapper.
          writer.a($responseFields[5], type.name());
          writer.a($responseFields[6], visibility != null ? visibility.name() : null);
          writer.a($responseFields[7], preview != null ? preview.marshaller() : null);
          writer.a($responseFields[8], waveform != null ? waveform.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Item{"
          + "__typename=" + typename + ", "
          + "id=" + id + ", "
          + "sortKey=" + sortKey + ", "
          + "original=" + original + ", "
          + "createdAt=" + createdAt + ", "
          + "type=" + type + ", "
          + "visibility=" + visibility + ", "
          + "preview=" + preview + ", "
          + "waveform=" + waveform
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Item) {
        Item that = (Item) o;
        // Five guarded fields are compared directly; the other four use null-safe comparison, in
        // which two nulls are equal.
        return this.typename.equals(that.typename)
         && this.id.equals(that.id)
         && this.sortKey.equals(that.sortKey)
         && this.original.equals(that.original)
         && ((this.createdAt == null) ? (that.createdAt == null) : this.createdAt.equals(that.createdAt))
         && this.type.equals(that.type)
         && ((this.visibility == null) ? (that.visibility == null) : this.visibility.equals(that.visibility))
         && ((this.preview == null) ? (that.preview == null) : this.preview.equals(that.preview))
         && ((this.waveform == null) ? (that.waveform == null) : this.waveform.equals(that.waveform));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Nine fields are folded with the same multiply-then-XOR steps, and the four unguarded
      // fields contribute 0 when null.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= id.hashCode();
        h *= 1000003;
        h ^= sortKey.hashCode();
        h *= 1000003;
        h ^= original.hashCode();
        h *= 1000003;
        h ^= (createdAt == null) ? 0 : createdAt.hashCode();
        h *= 1000003;
        h ^= type.hashCode();
        h *= 1000003;
        h ^= (visibility == null) ? 0 : visibility.hashCode();
        h *= 1000003;
        h ^= (preview == null) ? 0 : preview.hashCode();
        h *= 1000003;
        h ^= (waveform == null) ? 0 : waveform.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Item> {
      /**
       * The three wrapper mappers are created once per Item.Mapper and reused for every list
       * element it reads.
       */
      final Original1.Mapper original1FieldMapper = new Original1.Mapper();

      final Preview1.Mapper preview1FieldMapper = new Preview1.Mapper();

      final Waveform1.Mapper waveform1FieldMapper = new Waveform1.Mapper();

      @Override
      public Item a(r reader) {
        final String typename = reader.b($responseFields[0]);
        final String id = (String) reader.a((o.c_2) $responseFields[1]);
        final String sortKey = reader.b($responseFields[2]);
        // original is read through an object callback. If the reader yields null, the
        // constructor's helper receives it with the message "original == null".
        final Original1 original = reader.a($responseFields[3], new r.d_2<Original1>() {
          @Override
          public Original1 a(r reader) {
            return original1FieldMapper.a(reader);
          }
        });
        final String createdAt = (String) reader.a((o.c_2) $responseFields[4]);
        final CollectionType type;
        // A null type string leaves type null, which the constructor then sends to the helper. A
        // name that is not a CollectionType constant makes valueOf throw IllegalArgumentException.
        String typeStr = reader.b($responseFields[5]);
        type = typeStr != null ? CollectionType.valueOf(typeStr) : null;
        final Visibility visibility;
        String visibilityStr = reader.b($responseFields[6]);
        // Visibility may legitimately be null for an item, so only an unknown name causes a
        // failure, through Visibility.valueOf.
        visibility = visibilityStr != null ? Visibility.valueOf(visibilityStr) : null;
        final Preview1 preview = reader.a($responseFields[7], new r.d_2<Preview1>() {
          @Override
          public Preview1 a(r reader) {
            return preview1FieldMapper.a(reader);
          }
        });
        final Waveform1 waveform = reader.a($responseFields[8], new r.d_2<Waveform1>() {
          @Override
          public Waveform1 a(r reader) {
            return waveform1FieldMapper.a(reader);
          }
        });
        // The arguments follow the constructor's parameter order, which differs from the field
        // order in $responseFields only in that both lists happen to match here.
        return new Item(typename, id, sortKey, original, createdAt, type, visibility, preview, waveform);
      }
    }
  }

  /**
   * Wraps the S3Object fragment for an item's original field, with the same layout as Original:
   * __typename, then a conditional fragment entry.
   */
  public static class Original1 {
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("__typename", "__typename", Arrays.asList("S3Object"))
    };

    final String typename;

    private final Fragments fragments;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Original1(String typename, Fragments fragments) {
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      // Both values pass through the helper, and hashCode calls fragments.hashCode() without a
      // null test.
      this.fragments = d.a.a.a.b.h_2.a(fragments, "fragments == null");
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          // The fragment writes its fields through the same writer, after __typename.
          fragments.marshaller().a(writer);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Original1{"
          + "__typename=" + typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Original1) {
        Original1 that = (Original1) o;
        return this.typename.equals(that.typename)
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Original1> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Original1 a(r reader) {
        final String typename = reader.b($responseFields[0]);
        // Forwards the condition type string and reader to this class's own Fragments.Mapper.
        final Fragments fragments = reader.a($responseFields[1], new r.a_2<Fragments>() {
          @Override
          public Fragments a(String conditionalType, r reader) {
            return fragmentsFieldMapper.a(reader, conditionalType);
          }
        });
        return new Original1(typename, fragments);
      }
    }

    /**
     * A separate Fragments type from those of the other wrappers, holding the single S3Object read
     * for this field.
     */
    public static class Fragments {
      final S3Object s3Object;

      private volatile String $toString;

      private volatile int $hashCode;

      private volatile boolean $hashCodeMemoized;

      public Fragments(S3Object s3Object) {
        this.s3Object = d.a.a.a.b.h_2.a(s3Object, "s3Object == null");
      }

      public q marshaller() {
        return new q() {
          @Override
          public void a(s writer) {
            if (s3Object != null) {
              s3Object.marshaller().a(writer);
            }
          }
        };
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = "Fragments{"
            + "s3Object=" + s3Object
            + "}";
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.s3Object.equals(that.s3Object);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= s3Object.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper implements d.a.a.a.b_2<Fragments> {
        final S3Object.Mapper s3ObjectFieldMapper = new S3Object.Mapper();

        @Override
        public Fragments a(r reader, String conditionalType) {
          S3Object s3Object = null;
          // Only a conditionalType found in S3Object.POSSIBLE_TYPES leads to reading S3Object; any
          // other value leaves null for the helper.
          if (S3Object.POSSIBLE_TYPES.contains(conditionalType)) {
            s3Object = s3ObjectFieldMapper.a(reader);
          }
          return new Fragments(d.a.a.a.b.h_2.a(s3Object, "s3Object == null"));
        }
      }
    }
  }

  /**
   * Wraps the S3Object fragment for an item's preview field. The Item constructor accepts it as
   * null, but once built it always holds typename and fragments.
   */
  public static class Preview1 {
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("__typename", "__typename", Arrays.asList("S3Object"))
    };

    final String typename;

    private final Fragments fragments;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Preview1(String typename, Fragments fragments) {
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.fragments = d.a.a.a.b.h_2.a(fragments, "fragments == null");
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          // After __typename, the fragment marshaller writes into the same writer.
          fragments.marshaller().a(writer);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Preview1{"
          + "__typename=" + typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Preview1) {
        Preview1 that = (Preview1) o;
        return this.typename.equals(that.typename)
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Preview1> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Preview1 a(r reader) {
        final String typename = reader.b($responseFields[0]);
        // The callback passes both the type string and the reader on to Fragments.Mapper.
        final Fragments fragments = reader.a($responseFields[1], new r.a_2<Fragments>() {
          @Override
          public Fragments a(String conditionalType, r reader) {
            return fragmentsFieldMapper.a(reader, conditionalType);
          }
        });
        return new Preview1(typename, fragments);
      }
    }

    public static class Fragments {
      final S3Object s3Object;

      private volatile String $toString;

      private volatile int $hashCode;

      private volatile boolean $hashCodeMemoized;

      public Fragments(S3Object s3Object) {
        this.s3Object = d.a.a.a.b.h_2.a(s3Object, "s3Object == null");
      }

      public q marshaller() {
        return new q() {
          @Override
          public void a(s writer) {
            if (s3Object != null) {
              s3Object.marshaller().a(writer);
            }
          }
        };
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = "Fragments{"
            + "s3Object=" + s3Object
            + "}";
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.s3Object.equals(that.s3Object);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= s3Object.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper implements d.a.a.a.b_2<Fragments> {
        final S3Object.Mapper s3ObjectFieldMapper = new S3Object.Mapper();

        @Override
        public Fragments a(r reader, String conditionalType) {
          S3Object s3Object = null;
          // S3Object is read only for a condition type listed in POSSIBLE_TYPES; otherwise null
          // reaches the helper with the message "s3Object == null".
          if (S3Object.POSSIBLE_TYPES.contains(conditionalType)) {
            s3Object = s3ObjectFieldMapper.a(reader);
          }
          return new Fragments(d.a.a.a.b.h_2.a(s3Object, "s3Object == null"));
        }
      }
    }
  }

  /**
   * Wraps the S3Object fragment for an item's waveform field, which the Item constructor accepts
   * as null.
   */
  public static class Waveform1 {
    static final o[] $responseFields = {
      o.d("__typename", "__typename", null, false, Collections.emptyList()),
      o.a("__typename", "__typename", Arrays.asList("S3Object"))
    };

    final String typename;

    private final Fragments fragments;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Waveform1(String typename, Fragments fragments) {
      this.typename = d.a.a.a.b.h_2.a(typename, "__typename == null");
      this.fragments = d.a.a.a.b.h_2.a(fragments, "fragments == null");
    }

    public q marshaller() {
      return new q() {
        @Override
        public void a(s writer) {
          writer.a($responseFields[0], typename);
          // Delegates the fragment fields to the same writer after writing __typename.
          fragments.marshaller().a(writer);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Waveform1{"
          + "__typename=" + typename + ", "
          + "fragments=" + fragments
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Waveform1) {
        Waveform1 that = (Waveform1) o;
        return this.typename.equals(that.typename)
         && this.fragments.equals(that.fragments);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= fragments.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements p<Waveform1> {
      final Fragments.Mapper fragmentsFieldMapper = new Fragments.Mapper();

      @Override
      public Waveform1 a(r reader) {
        final String typename = reader.b($responseFields[0]);
        // Forwards the condition type string and reader to this class's Fragments.Mapper.
        final Fragments fragments = reader.a($responseFields[1], new r.a_2<Fragments>() {
          @Override
          public Fragments a(String conditionalType, r reader) {
            return fragmentsFieldMapper.a(reader, conditionalType);
          }
        });
        return new Waveform1(typename, fragments);
      }
    }

    public static class Fragments {
      final S3Object s3Object;

      private volatile String $toString;

      private volatile int $hashCode;

      private volatile boolean $hashCodeMemoized;

      public Fragments(S3Object s3Object) {
        this.s3Object = d.a.a.a.b.h_2.a(s3Object, "s3Object == null");
      }

      public q marshaller() {
        return new q() {
          @Override
          public void a(s writer) {
            if (s3Object != null) {
              s3Object.marshaller().a(writer);
            }
          }
        };
      }

      @Override
      public String toString() {
        if ($toString == null) {
          $toString = "Fragments{"
            + "s3Object=" + s3Object
            + "}";
        }
        return $toString;
      }

      @Override
      public boolean equals(Object o) {
        if (o == this) {
          return true;
        }
        if (o instanceof Fragments) {
          Fragments that = (Fragments) o;
          return this.s3Object.equals(that.s3Object);
        }
        return false;
      }

      @Override
      public int hashCode() {
        if (!$hashCodeMemoized) {
          int h = 1;
          h *= 1000003;
          h ^= s3Object.hashCode();
          $hashCode = h;
          $hashCodeMemoized = true;
        }
        return $hashCode;
      }

      public static final class Mapper implements d.a.a.a.b_2<Fragments> {
        final S3Object.Mapper s3ObjectFieldMapper = new S3Object.Mapper();

        @Override
        public Fragments a(r reader, String conditionalType) {
          S3Object s3Object = null;
          // S3Object is read only when the condition type is in POSSIBLE_TYPES; any other type
          // leaves null for the helper.
          if (S3Object.POSSIBLE_TYPES.contains(conditionalType)) {
            s3Object = s3ObjectFieldMapper.a(reader);
          }
          return new Fragments(d.a.a.a.b.h_2.a(s3Object, "s3Object == null"));
        }
      }
    }
  }

  /**
   * Carries the single operation variable. It exposes the variable both as a read-only map and as
   * a writer callback, and both are built from the same input reference.
   */
  public static final class Variables extends i_2.b_2 {
    /**
     * A LinkedHashMap keeps insertion order; with one key that order only matters if more
     * variables are added. The field is transient, so Java serialization skips it.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    private final CreateCollectionInput input;

    /**
     * Package-private and has no null check of its own; callers reach it only through the
     * CreateCollectionMutation constructor, which runs the helper first.
     */
    Variables(CreateCollectionInput input) {
      this.input = input;
      // The map entry and the input field refer to the same object, so b() and a() describe the
      // same input.
      this.valueMap.put("input", input);
    }

    @Override
    public Map<String, Object> b() {
      // Returns an unmodifiable view, so callers cannot add or remove entries. Because it is a
      // view rather than a copy, it reflects the backing map.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public e_2 a() {
      return new e_2() {
        @Override
        public void a(f_2 writer) {
          // Writes the input under the name "input", matching the $input variable declared in the
          // query text and the variableName recorded in Data's argument map.
          writer.a("input", input.marshaller());
        }
      };
    }
  }

  /**
   * Collects the input before building. setInput can be called any number of times, and the last
   * value wins.
   */
  public static final class Builder {
    /**
     * Stays null until setInput is called; build() passes it through the helper with the message
     * "input == null" before it is used.
     */
    private CreateCollectionInput input;

    Builder() {
    }

    /**
     * Stores the value without checking it and returns this builder so that calls can be chained.
     */
    public Builder setInput(CreateCollectionInput input) {
      this.input = input;
      return this;
    }

    public CreateCollectionMutation build() {
      // The same helper call is made again inside the CreateCollectionMutation constructor, so a
      // missing input meets the same message in both places.
      d.a.a.a.b.h_2.a(input, "input == null");
      return new CreateCollectionMutation(input);
    }
  }
}
