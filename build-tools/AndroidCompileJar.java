import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step (pom.xml, initialize): copies android-all into the jar that javac compiles the app against, without
 * the hidden method Context.destroy(), which the public SDK does not have and which clashes with the app's own
 * protected destroy() hooks. Tests still run on the unchanged android-all.
 * Usage: java -cp asm.jar AndroidCompileJar.java android-all.jar out.jar
 */
public class AndroidCompileJar {
    public static void main(String[] args) throws Exception {
        if (new java.io.File(args[1]).exists()) return;
        try (ZipFile in = new ZipFile(args[0]); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            Enumeration<? extends ZipEntry> entries = in.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                byte[] data = in.getInputStream(e).readAllBytes();
                if (e.getName().equals("android/content/Context.class")) {
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassVisitor(Opcodes.ASM9, w) {
                        @Override
                        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                            return name.equals("destroy") && desc.equals("()V") ? null : super.visitMethod(access, name, desc, sig, exc);
                        }
                    }, 0);
                    data = w.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
