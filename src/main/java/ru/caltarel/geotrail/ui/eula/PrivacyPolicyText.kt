/*
 * Supplies the app's privacy policy as two fixed plain-text bodies, one Russian and one English,
 * together with a matching last-updated label and a numeric policy version. getText and
 * getLastUpdated choose the language with the same test on the JVM default locale at call time, so
 * for an unchanged locale they pick the same language. The date constants are placed into each
 * policy header through string templates, so the header date and the label from getLastUpdated
 * come from one source per language. CURRENT_VERSION is a separate hand-set number, and editing
 * either body does not change it. Nothing is mutated after initialization, and every call returns
 * one of the prebuilt strings.
 */
package ru.caltarel.geotrail.ui.eula

import android.content.Context
import java.util.Locale

/**
 * Kotlin object, so there is a single instance whose properties are initialized in declaration
 * order on first access. Both text bodies are therefore filled before any member function can run,
 * and the getters never see them unset.
 */
object PrivacyPolicyText {
    
    // Версия политики
    const val CURRENT_VERSION = 2

    // Дата последнего обновления
    private const val LAST_UPDATED_RU = "27 сентября 2026 г."
    /**
     * The date is kept as two localized strings because each language writes it in its own format.
     * Both are compile-time constants, so they are inlined into the templates below and are also
     * what getLastUpdated returns. Editing one does not touch the other, which would leave the
     * Russian and English headers disagreeing.
     */
    private const val LAST_UPDATED_EN = "September 27, 2026"

    /**
     * Returns the whole policy body for display. Only the language part of the default locale is
     * compared, so ru-RU, ru-UA and plain ru all yield the Russian text. Every other language,
     * including close ones such as Ukrainian or Belarusian, falls back to English. The locale is
     * read on each call, not cached, so a system language change between calls shows up on the
     * next call.
     */
    fun getText(context: Context): String {
        // Example: a device set to Russian (Russia) reports language "ru" and gets russianText.
        // Devices set to English (UK) or to German report "en" and "de", and both get englishText.
        return if (Locale.getDefault().language == "ru") russianText else englishText
    }

    /**
     * Returns only the date label that also appears in the header of the text from getText, so a
     * screen can show it separately. It uses the same locale test as getText, so both calls pick
     * the same language as long as the default locale has not changed between them.
     */
    fun getLastUpdated(): String {
        // The label is returned as the literal constant and is not formatted at runtime, so its
        // wording does not follow the device's date format settings.
        return if (Locale.getDefault().language == "ru") LAST_UPDATED_RU else LAST_UPDATED_EN
    }
    
    /**
     * Raw string whose template is filled once, when the object is initialized. trimIndent drops
     * the blank first line after the opening quotes and the whitespace-only last line before the
     * closing quotes. Because the body lines start at column zero, the smallest common indent is
     * zero and no other leading spaces are removed, which keeps the two-space continuation under
     * each bullet. If the body were indented to match the code, that indent would be stripped only
     * when every non-blank line carried at least as much.
     */
    private val russianText = """
ПОЛИТИКА КОНФИДЕНЦИАЛЬНОСТИ
мобильного приложения «ГеоТропа» (Geotrail)

Дата последнего обновления: $LAST_UPDATED_RU

1. ОБЩИЕ СВЕДЕНИЯ

1.1. Настоящая Политика конфиденциальности (далее — «Политика») определяет
порядок обработки и защиты информации, которую Пользователь создаёт
и хранит при работе с мобильным приложением «ГеоТропа» (Geotrail),
package name: ru.caltarel.geotrail (далее — «Приложение»).

1.2. Оператором данных выступает Иванов Пётр Сергеевич
(далее — «Оператор»), контакт: privacy@geotrail-dev.example, сайт: https://geotrail-dev.example

1.3. Используя Приложение, Пользователь подтверждает, что ознакомился
с настоящей Политикой и принимает её условия.

2. КАКИЕ ДАННЫЕ ОБРАБАТЫВАЮТСЯ

2.1. Приложение обрабатывает следующие категории данных,
СОЗДАВАЕМЫЕ САМИМ ПОЛЬЗОВАТЕЛЕМ в процессе работы:
• Координаты GPS, высота, скорость, направление движения (для записи
  маршрутов и точек наблюдения).
• Фото-, видео- и аудиоматериалы, созданные Пользователем через камеру
  и микрофон устройства.
• Текстовые комментарии, названия маршрутов, точек, событий.
• Сведения о сотрудниках и оборудовании, вносимые Пользователем
  вручную из собственных справочников.
• Данные из импортируемых файлов (KML, KMZ, GPX, SHP, JSON).

2.2. Приложение НЕ СОБИРАЕТ и НЕ ОБРАБАТЫВАЕТ:
• Персональные данные Пользователя, не введённые им самим.
• Уникальные идентификаторы устройства (IMEI, MAC, рекламный ID).
• Данные о других приложениях на устройстве.
• Список контактов, SMS, журнал вызовов.
• Данные о местоположении в фоновом режиме, если запись трека
  не запущена Пользователем.

3. ГДЕ ХРАНЯТСЯ ДАННЫЕ

3.1. Все данные, создаваемые в Приложении, хранятся ИСКЛЮЧИТЕЛЬНО ЛОКАЛЬНО
на устройстве Пользователя в папке: /sdcard/GEOTRAIL/

3.2. Оператор НЕ ИМЕЕТ доступа к этим данным. Данные не передаются
на серверы Оператора и не обрабатываются удалённо.

3.3. Пользователь самостоятельно управляет своими данными:
• может экспортировать их в открытые форматы (GPX, KML, KMZ, SHP, XLSX);
• может удалить их в любой момент через файловый менеджер;
• при удалении Приложения папка /sdcard/GEOTRAIL/ сохраняется,
  если Пользователь не удалит её вручную.

4. РАЗРЕШЕНИЯ, ИСПОЛЬЗУЕМЫЕ ПРИЛОЖЕНИЕМ

4.1. Приложение запрашивает следующие разрешения:
• Доступ к местоположению (включая фоновый режим) — для записи трека
  маршрута, даже когда экран устройства выключен.
• Доступ к камере — для создания фото- и видеоматериалов.
• Доступ к микрофону — для записи аудиокомментариев.
• Доступ к файлам (MANAGE_EXTERNAL_STORAGE) — для сохранения и чтения
  маршрутов, справочников и прикреплённых файлов в папке /sdcard/GEOTRAIL/.
• Уведомления (POST_NOTIFICATIONS) — для показа статуса записи трека.
• Доступ к сети (INTERNET) — для загрузки карт с открытых картографических
  сервисов.

4.2. Все разрешения используются исключительно для работы функций
Приложения. Оператор не передаёт полученные через них данные третьим
лицам.

5. ПЕРЕДАЧА ДАННЫХ ТРЕТЬИМ ЛИЦАМ

5.1. Оператор НЕ ПЕРЕДАЁТ данные Пользователя третьим лицам.

5.2. Приложение использует сторонние библиотеки для отображения карт
и геолокации:
• MapLibre — картографическая библиотека.
• Google Play Services — определение местоположения.
• OpenStreetMap, CartoDB, Esri — картографические тайлы.

При загрузке тайлов карт эти библиотеки могут передавать на серверы
соответствующих сервисов IP-адрес устройства и координаты запрашиваемой
области карты — в объёме, необходимом для получения карт.
Политики этих сервисов регулируются их собственными правилами.

6. ЗАЩИТА ДАННЫХ

6.1. Поскольку данные хранятся только на устройстве Пользователя,
их защита определяется встроенными средствами операционной системы
Android.

6.2. Оператор рекомендует:
• использовать блокировку экрана устройства;
• регулярно создавать резервные копии папки /sdcard/GEOTRAIL/;
• не передавать устройство третьим лицам с открытыми данными Приложения.

7. ПРАВА ПОЛЬЗОВАТЕЛЯ

7.1. Пользователь вправе:
• в любой момент удалить все данные Приложения вручную через
  файловый менеджер;
• отозвать любые разрешения в настройках Android;
• удалить Приложение в любой момент;
• запросить у Оператора информацию об обработке его данных
  по адресу privacy@geotrail-dev.example.

8. ВОЗРАСТНЫЕ ОГРАНИЧЕНИЯ

8.1. Приложение предназначено для широкой аудитории и не содержит
контента, предназначенного исключительно для взрослых (сцен насилия,
эротики, нецензурной лексики, азартных игр).

8.2. Использование Приложения лицами, не достигшими возраста, с которого
они могут самостоятельно принимать условия настоящего документа в
соответствии с законодательством Российской Федерации, допускается
только с согласия их законных представителей.

8.3. Обработка персональных данных лиц, не достигших возраста, с
которого они могут самостоятельно давать согласие на обработку
персональных данных, не осуществляется. Если вам стало известно, что
такие данные были предоставлены, свяжитесь с Оператором по адресу
privacy@geotrail-dev.example для их удаления.

8.4. Оказание платных услуг по подготовке баз данных (через раздел
«Заказать базу данных») осуществляется только совершеннолетним лицам
и юридическим лицам.

9. ИЗМЕНЕНИЯ ПОЛИТИКИ

9.1. Оператор вправе изменять настоящую Политику. Новая редакция
вступает в силу с момента публикации в Приложении.

9.2. При существенных изменениях Приложение может потребовать
повторного согласия при следующем запуске.

10. КОНТАКТЫ

Оператор: Иванов Пётр Сергеевич
Email: privacy@geotrail-dev.example
Сайт: https://geotrail-dev.example

ИСПОЛЬЗУЯ ПРИЛОЖЕНИЕ, ВЫ ПОДТВЕРЖДАЕТЕ, ЧТО ОЗНАКОМИЛИСЬ
С НАСТОЯЩЕЙ ПОЛИТИКОЙ КОНФИДЕНЦИАЛЬНОСТИ И СОГЛАСНЫ С ЕЁ УСЛОВИЯМИ.
    """.trimIndent()
    
    /**
     * English counterpart of russianText, built the same way. Its sections and numbered clauses
     * mirror the Russian body one to one, so a change to one body normally needs the same change
     * in the other. Nothing in the code checks that the two bodies match.
     */
    private val englishText = """
PRIVACY POLICY
for the mobile application "Geotrail"

Last updated: $LAST_UPDATED_EN

1. GENERAL PROVISIONS

1.1. This Privacy Policy (the "Policy") defines how information created
and stored by the User while working with the mobile application
"Geotrail" (Russian name: ГеоТропа), package name: ru.caltarel.geotrail
(the "Application") is processed and protected.

1.2. The data controller (the "Controller") is
Petr Sergeevich Ivanov, contact: privacy@geotrail-dev.example,
website: https://geotrail-dev.example

1.3. By using the Application, the User confirms that they have read
this Policy and accept its terms.

2. DATA PROCESSED

2.1. The Application processes the following categories of data
CREATED BY THE USER HIMSELF while working with the Application:
• GPS coordinates, altitude, speed, direction of travel (for recording
  routes and observation points).
• Photo, video and audio materials created by the User using the
  device's camera and microphone.
• Text comments, names of routes, points, events.
• Information about employees and equipment entered manually by the User
  from their own reference books.
• Data from imported files (KML, KMZ, GPX, SHP, JSON).

2.2. The Application DOES NOT collect or process:
• Personal data of the User not entered by themselves.
• Unique device identifiers (IMEI, MAC, advertising ID).
• Data about other applications on the device.
• Contacts, SMS, call logs.
• Background location data when track recording has not been started
  by the User.

3. WHERE DATA IS STORED

3.1. All data created in the Application is stored EXCLUSIVELY LOCALLY
on the User's device in the folder: /sdcard/GEOTRAIL/

3.2. The Controller HAS NO ACCESS to this data. Data is not transmitted
to the Controller's servers and is not processed remotely.

3.3. The User manages their data independently:
• they can export data to open formats (GPX, KML, KMZ, SHP, XLSX);
• they can delete data at any time via a file manager;
• when the Application is uninstalled, the folder /sdcard/GEOTRAIL/
  remains until the User deletes it manually.

4. PERMISSIONS USED BY THE APPLICATION

4.1. The Application requests the following permissions:
• Location access (including background mode) — to record the route
  track even when the screen is off.
• Camera access — to create photos and videos.
• Microphone access — to record audio comments.
• File access (MANAGE_EXTERNAL_STORAGE) — to save and read routes,
  reference data and attachments in /sdcard/GEOTRAIL/.
• Notifications (POST_NOTIFICATIONS) — to display track recording status.
• Network access (INTERNET) — to download maps from open map services.

4.2. All permissions are used solely for the Application's features.
The Controller does not transfer data obtained through them to third
parties.

5. THIRD-PARTY DATA TRANSFER

5.1. The Controller DOES NOT transfer User data to third parties.

5.2. The Application uses third-party libraries for map display and
geolocation:
• MapLibre — mapping library.
• Google Play Services — location detection.
• OpenStreetMap, CartoDB, Esri — map tiles.

When downloading map tiles, these libraries may transmit the device's
IP address and the requested map area coordinates to the corresponding
services' servers — to the extent necessary for obtaining maps.
Their policies are governed by their own rules.

6. DATA PROTECTION

6.1. Since data is stored only on the User's device, its protection
is determined by the built-in Android OS security features.

6.2. The Controller recommends:
• use device screen lock;
• regularly back up the /sdcard/GEOTRAIL/ folder;
• do not give the device to third parties with open Application data.

7. USER RIGHTS

7.1. The User has the right to:
• delete all Application data at any time manually via a file manager;
• revoke any permissions in Android settings;
• uninstall the Application at any time;
• request information about their data processing from the Controller
  at privacy@geotrail-dev.example.

8. AGE RESTRICTIONS

8.1. The Application is intended for a general audience and does not
contain content intended exclusively for adults (violence, erotic
content, profanity, gambling).

8.2. Use of the Application by persons who have not reached the age
at which they can independently accept the terms of this document
under the laws of the Russian Federation is permitted only with the
consent of their legal representatives.

8.3. The Controller does not knowingly process personal data of
persons who have not reached the age at which they can independently
consent to personal data processing. If you become aware that such
data has been provided, contact the Controller at privacy@geotrail-dev.example
for its deletion.

8.4. Paid services for the preparation of databases (via the
"Order database" section) are provided only to adults and legal
entities.

9. POLICY CHANGES

9.1. The Controller may change this Policy. The new version takes
effect upon publication in the Application.

9.2. For material changes, the Application may require re-acceptance
on the next launch.

10. CONTACTS

Controller: Petr Sergeevich Ivanov
Email: privacy@geotrail-dev.example
Website: https://geotrail-dev.example

BY USING THE APPLICATION, YOU CONFIRM THAT YOU HAVE READ THIS
PRIVACY POLICY AND AGREE TO ITS TERMS.
    """.trimIndent()
}
