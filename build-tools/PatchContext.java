import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * Build step (pom.xml, generate-sources): writes android.content.Context from android-all without its hidden method
 * destroy(), which the public SDK does not have and which clashes with the app's own protected destroy() hooks.
 * javac finds this class first; tests run on the unchanged android-all.
 * Usage: java -cp asm.jar PatchContext.java android-all.jar OUT_DIR
 */
public class PatchContext {
    public static void main(String[] args) throws Exception {
        File out = new File(args[1], "android/content/Context.class");
        if (out.exists()) return;
        byte[] data;
        try (ZipFile in = new ZipFile(args[0])) {
            data = in.getInputStream(in.getEntry("android/content/Context.class")).readAllBytes();
        }
        ClassWriter w = new ClassWriter(0);
        new ClassReader(data).accept(new ClassVisitor(Opcodes.ASM9, w) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exc) {
                return name.equals("destroy") && desc.equals("()V") ? null : super.visitMethod(access, name, desc, sig, exc);
            }
        }, 0);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), w.toByteArray());
    }
}
