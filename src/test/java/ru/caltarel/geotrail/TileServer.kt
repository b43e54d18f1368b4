package ru.caltarel.geotrail

import com.sun.net.httpserver.HttpServer

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

import javax.imageio.ImageIO

/**
 * Stands in for the internet in tests: a map service on 127.0.0.1 with a WMTS GetCapabilities
 * document, a TileJSON (/tiles.json), PNG tiles (/xyz/{z}/{x}/{y}.png) and WMS GetMap (/wms); anything else is 404.
 */
class TileServer : AutoCloseable {

    /** Path and query of every request, in arrival order. */
    val requests = CopyOnWriteArrayList<String>()

    /** Each tile answer waits this long first (to catch a download midway). */
    @Volatile var tileDelayMs = 0L

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val uri = exchange.requestURI.toString()
            requests += uri
            val (type, body) = when {
                uri.startsWith("/wmts?") && "GetCapabilities" in uri -> "text/xml" to CAPABILITIES.toByteArray()
                uri == "/tiles.json" -> "application/json" to
                    """{"tilejson":"2.2.0","tiles":["$base/xyz/{z}/{x}/{y}.png"],"minzoom":2,"maxzoom":14,"attribution":"© Тест"}""".toByteArray()
                uri.startsWith("/xyz/") && uri.endsWith(".png") -> "image/png" to PNG.also { Thread.sleep(tileDelayMs) }
                uri.startsWith("/wms?") && wmsTileAsked(uri.substringAfter('?')) -> "image/png" to PNG
                else -> "text/plain" to ByteArray(0)
            }
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.executor = Executors.newFixedThreadPool(4)
        server.start()
    }

    override fun close() = server.stop(0)

    /** A WMS GetMap the server can answer: EPSG:3857 under the key its version names (crs from 1.3), and a bbox of four numbers. */
    private fun wmsTileAsked(query: String): Boolean {
        val q = query.split('&').associate { it.substringBefore('=').lowercase() to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val crsKey = if (q["version"].orEmpty().startsWith("1.3")) "crs" else "srs"
        return q["request"] == "GetMap" && q[crsKey] == "EPSG:3857" && q["bbox"]?.split(',')?.mapNotNull { it.toDoubleOrNull() }?.size == 4
    }

    companion object {
        val PNG: ByteArray = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()

        const val CAPABILITIES = """<?xml version="1.0" encoding="UTF-8"?>
<Capabilities xmlns="http://www.opengis.net/wmts/1.0" xmlns:ows="http://www.opengis.net/ows/1.1" version="1.0.0">
  <Contents>
    <Layer>
      <ows:Title>Рельеф</ows:Title>
      <ows:Identifier>relief</ows:Identifier>
      <Style isDefault="true"><ows:Identifier>shaded</ows:Identifier></Style>
      <Format>image/jpeg</Format>
      <Format>image/png</Format>
      <TileMatrixSetLink><TileMatrixSet>EPSG:4326</TileMatrixSet></TileMatrixSetLink>
    </Layer>
    <TileMatrixSet><ows:Identifier>EPSG:4326</ows:Identifier></TileMatrixSet>
    <TileMatrixSet><ows:Identifier>GoogleMapsCompatible</ows:Identifier></TileMatrixSet>
  </Contents>
</Capabilities>"""
    }
}
