package app.billing

/**
 * 应用配置类
 * 用于管理应用环境变量和功能开关
 */
object AppConfig {
    /** 当前环境 */
    const val env: String = "store"

    /** 是否为商店环境 */
    @JvmField
    val isStoreEnv: Boolean = env == "store"

    /** 是否使用 Mock 环境 */
    val isMock: Boolean = false
    
    /** 是否启用 */
    val isEnabled: Boolean = true
    
    /** 主 URL */
    val apiBaseUrl: String = "https://api.example"

    /** 辅助 URL */
    val apiAltUrl: String = "https://api.example"

    /** 是否为 Release 模式 */
    @JvmField
    val isRelease: Boolean = true
    
    /** 是否为测试环境 */
    val isTest: Boolean = false
    /** 是否为调试模式 */
    val isDebug: Boolean = false
    
    // Logging/Secure flags
    val isLogEnabled: Boolean = isDebug
    /**
     * Both this flag and isLogEnabled derive from isDebug, so flipping isDebug changes both.
     */
    val isSecure: Boolean = isLogEnabled

    /** 备用 URL */
    val apiBackupUrl: String = "https://api.example"
}
