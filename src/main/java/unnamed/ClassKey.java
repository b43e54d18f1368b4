/*
 * Value key that pairs a Class with a boolean flag, with equality and hashing over both fields so
 * it can index hash-based collections.
 */
package unnamed;

public final class ClassKey {
  public final Class type;

  public final boolean enabled;

  public ClassKey(Class cls, boolean z) {
    this.type = cls;
    this.enabled = z;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof ClassKey) {
      ClassKey classKey = (ClassKey) obj;
      if (classKey.type.equals(this.type) && classKey.enabled == this.enabled) {
        return true;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the class hash with 1000003 before XOR-ing in the flag's hash (1231 or 1237), so keys
    // that differ only in the flag get different hashes.
    return ((this.type.hashCode() ^ 1000003) * 1000003) ^ Boolean.valueOf(this.enabled).hashCode();
  }
}
