// Stand-in for Minecraft's ParentElement (class_4069).
package net.minecraft;

public interface class_4069 extends class_364 {
	void method_25395(class_364 focused);
}
