/*
 * Supplies the end-user licence agreement text and its revision label in Russian or English. Both
 * getText and the lastUpdated getter test whether the default locale's language code is "ru", pick
 * Russian if so and English for every other language. Neither caches the choice, so the locale is
 * read again on each call. The two bodies are raw string properties built once, when the object is
 * first initialized, and are never altered afterwards, so repeated calls for one language hand
 * back the same String instance. No call order is required, and nothing here keeps mutable state.
 */
package ru.caltarel.geotrail.ui.eula

import android.content.Context
import java.util.Locale

/**
 * EULA texts. Last updated: 2026-09-27
 */
object EulaText {

    /**
     * Because this is a const val, each reading site gets the number compiled in, and reading it
     * does not trigger the object's initializers, so the two long text bodies are not built just
     * to check the number. Changing it does not touch either body or either revision label; those
     * are separate literals that need their own edits.
     */
    const val CURRENT_VERSION = 2

    /**
     * Returned by lastUpdated for every locale whose language is not "ru". It repeats the revision
     * date written in the header of the English body, so editing the label without the matching
     * header line (or the other way round) leaves the screen showing two different dates for one
     * document.
     */
    private const val LAST_UPDATED_EN = "September 27, 2026"
    /**
     * The Russian counterpart of the English label, paired the same way with the header line of
     * the Russian body. When the agreement is revised, both labels and both bodies have to change
     * together; otherwise a Russian-language user and an English-language user see different
     * revisions.
     */
    private const val LAST_UPDATED_RU = "27 сентября 2026 г."

    /**
     * Returns one of the two prebuilt bodies as is, with no formatting or substitution. trimIndent
     * has already removed the blank first line after the opening quotes and the blank last line
     * before the closing quotes, so the result has no leading or trailing newline. It removes only
     * the smallest indent common to all non-blank lines. Headings start at column zero, so that
     * indent is zero, and continuation lines under bullets such as "  слоёв" keep their two
     * leading spaces.
     */
    fun getText(context: Context): String {
        // The default locale is consulted on every call rather than cached, so a locale change at
        // runtime shows up on the next call. The test compares only the language code. For
        // example, ru-RU or ru-KZ both report "ru" and get the Russian body, while a Ukrainian
        // "uk" locale, a Belarusian "be" locale or any English locale falls through to the English
        // body.
        return if (Locale.getDefault().language == "ru") russianText else englishText
    }

    /**
     * This is a computed property with a custom getter, so it holds no backing value and evaluates
     * the locale test each time it is read. It uses the same condition as getText, so while the
     * default locale stays unchanged, the label and the body a caller shows are always in the same
     * language. For example, with the locale set to ru-RU, both calls resolve to the Russian
     * strings.
     */
    val lastUpdated: String
        get() = if (Locale.getDefault().language == "ru") LAST_UPDATED_RU else LAST_UPDATED_EN

    // ─── Russian text ─────────────────────────────────────────────────────────

    private val russianText = """
ЛИЦЕНЗИОННОЕ СОГЛАШЕНИЕ КОНЕЧНОГО ПОЛЬЗОВАТЕЛЯ
(публичная оферта)

Дата последнего обновления: 27 сентября 2026 г.

1. ОБЩИЕ ПОЛОЖЕНИЯ

1.1. Настоящее Лицензионное соглашение (далее — «Соглашение») регулирует
отношения между Вами (далее — «Пользователь») и Ивановым Иваном
Ивановичем (далее — «Правообладатель») по использованию мобильного
приложения «ГеоТропа» (Geotrail), package name: ru.caltarel.geotrail
(далее — «Приложение»).

1.2. Установка, запуск или иное использование Приложения означает полное
и безоговорочное согласие Пользователя с условиями настоящего Соглашения.

1.3. Если Пользователь не согласен с условиями Соглашения, он обязан
прекратить установку и/или удалить Приложение со своего устройства.

2. ПРЕДМЕТ СОГЛАШЕНИЯ

2.1. Правообладатель предоставляет Пользователю неисключительную,
непередаваемую, отзывную лицензию на использование Приложения на условиях,
изложенных в настоящем Соглашении.

2.2. Приложение предоставляется бесплатно, на условиях «как есть» (as is).

2.3. Правообладатель вправе в будущем вводить отдельные платные услуги
(в том числе — создание баз данных для организаций). Такие услуги будут
регулироваться отдельными соглашениями.

3. ВОЗРАСТНЫЕ ОГРАНИЧЕНИЯ

3.1. Приложение предназначено для широкой аудитории и не содержит
контента, предназначенного исключительно для взрослых.

3.2. Использование Приложения лицами, не достигшими возраста, с которого
они могут самостоятельно принимать условия настоящего Соглашения в
соответствии с законодательством Российской Федерации, допускается
только с согласия их законных представителей.

3.3. Оказание платных услуг (в частности, подготовка баз данных через
раздел «Заказать базу данных») осуществляется только совершеннолетним
лицам и юридическим лицам.

4. ТЕХНИЧЕСКИЕ ТРЕБОВАНИЯ

4.1. Для работы Приложения требуется устройство под управлением
Android 11 (API 30) или более новой версии.

4.2. Для полноценной работы Приложения требуется разрешение на доступ
к геолокации (в том числе в фоновом режиме), камере, микрофону
и файловому хранилищу устройства.

5. ОБРАБОТКА ДАННЫХ

5.1. Приложение обрабатывает следующие категории данных:
• координаты GPS и параметры движения;
• фото-, видео- и аудиоматериалы, созданные Пользователем;
• текстовые заметки, комментарии, справочные записи;
• персональные данные сотрудников, вносимые Пользователем вручную.

5.2. Все указанные данные обрабатываются и хранятся ИСКЛЮЧИТЕЛЬНО
ЛОКАЛЬНО на устройстве Пользователя, в папке /sdcard/GEOTRAIL/.

5.3. Приложение НЕ передаёт данные на серверы Правообладателя
и не осуществляет их удалённую обработку.

5.4. Приложение может использовать сторонние библиотеки (MapLibre,
Google Play Services) для отображения карт и работы геолокации.
Использование этих библиотек регулируется их собственными условиями.

5.5. Пользователь самостоятельно несёт ответственность за сохранность
данных на своём устройстве, включая резервное копирование.

6. ПРАВА И ОБЯЗАННОСТИ ПОЛЬЗОВАТЕЛЯ

6.1. Пользователь вправе:
• использовать Приложение в личных и коммерческих целях;
• создавать неограниченное количество маршрутов, точек наблюдения,
  слоёв и других данных;
• экспортировать данные в открытые форматы (GPX, KML, KMZ, SHP, XLSX);
• безвозмездно передавать созданные файлы третьим лицам.

6.2. Пользователь обязуется:
• не нарушать законодательство Российской Федерации при использовании
  Приложения;
• не вносить в Приложение сведения, распространение которых запрещено
  законом;
• самостоятельно обеспечивать сохранность данных и устройства.

7. ОГРАНИЧЕНИЯ

7.1. Пользователю ЗАПРЕЩАЕТСЯ:
• декомпилировать, дизассемблировать, модифицировать или иным способом
  изменять исполняемый код Приложения;
• извлекать, копировать или использовать исходный код Приложения
  отдельно от Приложения;
• обходить или отключать технические средства защиты Приложения;
• перепродавать Приложение, его код или его части третьим лицам;
• распространять Приложение под другим именем или как часть другого
  продукта без письменного разрешения Правообладателя;
• использовать Приложение для создания вредоносного программного
  обеспечения или в иных противоправных целях.

8. ИНТЕЛЛЕКТУАЛЬНАЯ СОБСТВЕННОСТЬ

8.1. Все исключительные права на Приложение, его исходный код, дизайн,
графические элементы и товарные обозначения принадлежат Правообладателю.

8.2. Данные, созданные Пользователем в процессе работы с Приложением
(маршруты, точки, справочники, медиафайлы), являются собственностью
Пользователя. Правообладатель не претендует на них.

9. ОТСУТСТВИЕ ГАРАНТИЙ

9.1. Приложение предоставляется на условиях «как есть». Правообладатель
не гарантирует:
• бесперебойную и безошибочную работу Приложения;
• точность координат GPS, высоты, скорости и иных измеряемых параметров;
• сохранность данных в случае сбоя устройства, повреждения файловой
  системы или иных обстоятельств, не зависящих от Правообладателя.

9.2. Приложение не является средством измерений и не подлежит обязательной
метрологической поверке. Данные, полученные с его помощью, носят
справочный характер.

10. ОГРАНИЧЕНИЕ ОТВЕТСТВЕННОСТИ

10.1. Правообладатель не несёт ответственности за любые прямые или
косвенные убытки, возникшие в результате использования или невозможности
использования Приложения, включая утрату данных, упущенную выгоду,
материальный ущерб.

10.2. Пользователь использует Приложение на свой риск.

11. ИЗМЕНЕНИЕ УСЛОВИЙ

11.1. Правообладатель вправе изменять условия настоящего Соглашения.
Новая редакция вступает в силу с момента публикации.

11.2. При существенных изменениях Приложение может потребовать
повторного принятия условий при следующем запуске.

12. ПРЕКРАЩЕНИЕ ДЕЙСТВИЯ

12.1. Соглашение действует до момента его расторжения любой из сторон.

12.2. Пользователь может расторгнуть Соглашение в любой момент, удалив
Приложение с устройства.

12.3. Правообладатель может расторгнуть Соглашение в случае нарушения
Пользователем условий, изложенных в разделе 7.

13. ПРИМЕНИМОЕ ПРАВО И РАЗРЕШЕНИЕ СПОРОВ

13.1. К настоящему Соглашению применяется право Российской Федерации.

13.2. Споры разрешаются путём переговоров, а при недостижении согласия —
в суде по месту нахождения Правообладателя.

14. КОНТАКТЫ

Правообладатель: Иванов Иван Иванович
Email: contact@licensor.example
Сайт: https://licensor.example

УСТАНАВЛИВАЯ ПРИЛОЖЕНИЕ, ВЫ ПОДТВЕРЖДАЕТЕ, ЧТО ПОЛНОСТЬЮ
ОЗНАКОМИЛИСЬ С УСЛОВИЯМИ НАСТОЯЩЕГО СОГЛАШЕНИЯ И ПРИНИМАЕТЕ ИХ.
""".trimIndent()

    // ─── English text ─────────────────────────────────────────────────────────

    private val englishText = """
END USER LICENSE AGREEMENT
(public offer)

Last updated: September 27, 2026

1. GENERAL PROVISIONS

1.1. This End User License Agreement (the "Agreement") governs the
relationship between you (the "User") and Ivan Ivanovich Ivanov
(the "Licensor") regarding the use of the mobile application
"Geotrail" (Russian name: ГеоТропа), package name: ru.caltarel.geotrail
(the "Application").

1.2. Installing, launching, or otherwise using the Application constitutes
the User's full and unconditional acceptance of the terms of this Agreement.

1.3. If the User does not agree with the terms of this Agreement, the User
must stop installing and/or uninstall the Application from their device.

2. SUBJECT OF THE AGREEMENT

2.1. The Licensor grants the User a non-exclusive, non-transferable,
revocable license to use the Application under the terms set forth in
this Agreement.

2.2. The Application is provided free of charge, on an "as is" basis.

2.3. The Licensor may in the future introduce certain paid services
(including the creation of databases for organizations). Such services
will be governed by separate agreements.

3. AGE RESTRICTIONS

3.1. The Application is intended for a general audience and does not
contain content intended exclusively for adults.

3.2. Use of the Application by persons who have not reached the age at
which they can independently accept the terms of this Agreement under
the laws of the Russian Federation is permitted only with the consent
of their legal representatives.

3.3. Paid services (in particular, preparation of databases via the
"Order database" section) are provided only to adults and legal entities.

4. TECHNICAL REQUIREMENTS

4.1. The Application requires a device running Android 11 (API 30)
or later.

4.2. Full functionality requires permission to access location
(including in the background), camera, microphone, and device storage.

5. DATA PROCESSING

5.1. The Application processes the following categories of data:
• GPS coordinates and motion parameters;
• photo, video and audio materials created by the User;
• text notes, comments, reference records;
• personal data of employees entered manually by the User.

5.2. All such data is processed and stored EXCLUSIVELY LOCALLY on the
User's device, in the folder /sdcard/GEOTRAIL/.

5.3. The Application DOES NOT transmit data to the Licensor's servers
and does not perform remote processing.

5.4. The Application may use third-party libraries (MapLibre,
Google Play Services) for map display and geolocation. Their use is
governed by their own terms.

5.5. The User is solely responsible for the safety of data on their
device, including backups.

6. RIGHTS AND OBLIGATIONS OF THE USER

6.1. The User may:
• use the Application for personal and commercial purposes;
• create unlimited routes, observation points, layers, and other data;
• export data in open formats (GPX, KML, KMZ, SHP, XLSX);
• freely share created files with third parties.

6.2. The User undertakes to:
• comply with the laws of the Russian Federation when using
  the Application;
• not enter into the Application any information whose distribution
  is prohibited by law;
• independently ensure the safety of data and the device.

7. RESTRICTIONS

7.1. The User is PROHIBITED from:
• decompiling, disassembling, modifying, or otherwise altering
  the executable code of the Application;
• extracting, copying, or using the Application's source code
  separately from the Application;
• circumventing or disabling technical protection measures;
• reselling the Application, its code, or its parts to third parties;
• distributing the Application under a different name or as part of
  another product without the Licensor's written permission;
• using the Application to create malware or for other unlawful
  purposes.

8. INTELLECTUAL PROPERTY

8.1. All exclusive rights to the Application, its source code, design,
graphic elements, and trademarks belong to the Licensor.

8.2. Data created by the User while working with the Application
(routes, points, reference books, media files) is the property of
the User. The Licensor does not claim any rights to it.

9. NO WARRANTY

9.1. The Application is provided on an "as is" basis. The Licensor does
not warrant:
• uninterrupted or error-free operation of the Application;
• accuracy of GPS coordinates, altitude, speed, and other measured
  parameters;
• safety of data in the event of device failure, file system damage,
  or other circumstances beyond the Licensor's control.

9.2. The Application is not a measuring instrument and is not subject
to mandatory metrological verification. Data obtained with it is for
reference only.

10. LIMITATION OF LIABILITY

10.1. The Licensor shall not be liable for any direct or indirect damages
arising from the use or inability to use the Application, including
data loss, lost profits, or material damage.

10.2. The User uses the Application at their own risk.

11. CHANGES TO TERMS

11.1. The Licensor may change the terms of this Agreement. The new
version takes effect upon publication.

11.2. For material changes, the Application may require re-acceptance
of the terms on the next launch.

12. TERMINATION

12.1. The Agreement is valid until terminated by either party.

12.2. The User may terminate the Agreement at any time by uninstalling
the Application from the device.

12.3. The Licensor may terminate the Agreement in case of violation
by the User of the terms set forth in Section 7.

13. APPLICABLE LAW AND DISPUTE RESOLUTION

13.1. This Agreement is governed by the laws of the Russian Federation.

13.2. Disputes are resolved through negotiations, and if no agreement
is reached — in court at the Licensor's location.

14. CONTACTS

Licensor: Ivan Ivanovich Ivanov
Email: contact@licensor.example
Website: https://licensor.example

BY INSTALLING THE APPLICATION, YOU CONFIRM THAT YOU HAVE FULLY
READ AND ACCEPT THE TERMS OF THIS AGREEMENT.
""".trimIndent()
}
