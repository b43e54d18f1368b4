package ru.caltarel.geotrail.plugin

import com.google.gson.annotations.JsonAdapter

/**
 * Плагин, описанный JSON-файлом (assets/plugins/ или пользовательская папка plugins/).
 * Все поля со значениями по умолчанию: отсутствующий ключ JSON оставляет значение по умолчанию.
 * sharedLists — общие списки вариантов, на которые поля ссылаются через optionsRef.
 */
data class JsonPlugin(
    @JsonAdapter(SafeDeserializers.StringSafe::class) override val id: String = "",
    @JsonAdapter(SafeDeserializers.IntSafe::class) override val version: Int = 0,
    @JsonAdapter(SafeDeserializers.IntSafe::class) override val minAppVersion: Int = 0,
    @JsonAdapter(SafeDeserializers.StringSafe::class) override val displayName: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) override val description: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) override val icon: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class) override val licenseKey: String = "",
    override val licenseRequired: Boolean = false,
    override val typeConfigs: Map<String, PluginTypeConfig> = emptyMap(),
    override val workTypeConfigs: Map<String, PluginTypeConfig> = emptyMap(),
    override val finishConfigs: Map<String, PluginFinishConfig> = emptyMap(),
    override val finishConfig: PluginFinishConfig? = null,
    override val routeConfig: PluginRouteConfig? = null,
    val sharedLists: Map<String, List<String>> = emptyMap(),
) : PointPlugin
