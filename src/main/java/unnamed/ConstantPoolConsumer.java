/*
 * Consumer bound to one class constant pool that casts each accepted object to the type its kind
 * needs and hands it, with the pool, to one of six static helpers on CPMember, ClassConstantPool
 * or CodeAttribute from Commons Compress unpack200.
 */
package unnamed;

import java.util.function.Consumer;

import org.apache.commons.compress.harmony.unpack200.bytecode.Attribute;
import org.apache.commons.compress.harmony.unpack200.bytecode.ByteCode;
import org.apache.commons.compress.harmony.unpack200.bytecode.CPMember;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassConstantPool;
import org.apache.commons.compress.harmony.unpack200.bytecode.ClassFileEntry;
import org.apache.commons.compress.harmony.unpack200.bytecode.CodeAttribute;
import org.apache.commons.compress.harmony.unpack200.bytecode.ExceptionTableEntry;

public final class ConstantPoolConsumer implements Consumer {
    public final int kind;
    public final ClassConstantPool pool;

    public ConstantPoolConsumer(ClassConstantPool classConstantPool, int i) {
        this.kind = i;
        this.pool = classConstantPool;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        ClassConstantPool classConstantPool = this.pool;
        // Kinds 0 and 3 need an Attribute, 1 and 2 a ClassFileEntry, 4 a ByteCode and any other
        // kind an ExceptionTableEntry; an object of the wrong type throws ClassCastException
        // before any helper runs.
        switch (i) {
            case 0:
                CPMember.a(classConstantPool, (Attribute) obj);
                return;
            case 1:
                ClassConstantPool.c(classConstantPool, (ClassFileEntry) obj);
                return;
            case 2:
                ClassConstantPool.e(classConstantPool, (ClassFileEntry) obj);
                return;
            case 3:
                CodeAttribute.c(classConstantPool, (Attribute) obj);
                return;
            case 4:
                CodeAttribute.b(classConstantPool, (ByteCode) obj);
                return;
            default:
                CodeAttribute.d(classConstantPool, (ExceptionTableEntry) obj);
                return;
        }
    }
}
