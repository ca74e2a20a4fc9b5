package cn.cyvorio.reader.router;

/**
 * The module router registered as "com.cyvorio.module_manager"; no module routes through it yet.
 */
public class ModuleRouterImpl {
}
