package com.velrobex.lawhi.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrobex.lawhi.data.AppTextKey
import com.velrobex.lawhi.data.MushafPage
import com.velrobex.lawhi.data.WordToken

// Draws one mushaf page on a card, with its lines, title rows and page number.
@Composable
private fun TextMushafPaper(
    page: MushafPage,
    zoom: Float,
    onWord: (WordToken) -> Unit,
    modifier: Modifier = Modifier,
) {
    val texts = LocalAppTexts.current
    // Height follows width at a fixed ratio, e.g. 300dp wide gives about 423dp tall.
    Surface(
        modifier = modifier
            .aspectRatio(0.70903957f)
            .border(1.dp, gold.copy(alpha = 0.45f), RoundedCornerShape(6.dp))
            .testTag("mushaf_page"),
        color = cardPaper,
        shape = RoundedCornerShape(6.dp),
        shadowElevation = 5.dp,
    ) {
        // Dropping the theme's fixed line height lets each row's text size itself from its own
        // font, so glyphs are not cut off inside the equal-height rows below.
        CompositionLocalProvider(LocalTextStyle provides LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified)) {
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp, vertical = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Every line gets an equal share (weight 1f) of the height left after the page
                // number is measured, so row height depends on how many lines the page has.
                page.lines.forEach { line ->
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // Any type other than "ayah" becomes a title band, and a null title gives
                        // an empty band.
                        if (line.type == "ayah") {
                            QuranLine(line, zoom, onWord)
                        } else {
                            Text(
                                line.title.orEmpty(),
                                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(greenSoft).padding(vertical = 3.dp),
                                textAlign = TextAlign.Center,
                                color = green,
                                fontWeight = FontWeight.Bold,
                                fontSize = if (line.type == "surah_title" || line.type == "surah_name") 17.sp else 14.sp,
                            )
                        }
                    }
                }
                // This placeholder appears only when the page has no lines.
                if (page.lines.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(texts[AppTextKey.READER_PAGE_NOT_READY], color = muted)
                    }
                }
                Text(page.number.toString(), Modifier.fillMaxWidth(), textAlign = TextAlign.Center, color = gold, fontSize = 12.sp)
            }
        }
    }
}
