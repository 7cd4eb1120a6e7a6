/*
 * Draws the offer list from four flows and recomposes when the campaigns, blocked packages,
 * statuses or selection change. Each row shows the name and status, then one line per reward
 * level; tapping a row opens the campaign through SessionViewModel.
 */
package com.fentavio.appsprize.ui.viewmodels

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.fentavio.appsprize.data.entity.Campaign
import kotlinx.coroutines.flow.StateFlow

@Composable
fun ScreenContent(sessionViewModel: SessionViewModel, blockViewModel: BlockViewModel, statusViewModel: StatusViewModel, content: StateFlow<List<Campaign>>) {
    val manager = blockViewModel.dependencies.manager
    // Needs a finished initialize: config stays null until InitializeTask succeeds.
    val style = manager.config!!.style
    val campaigns by content.collectAsState()
    val blocked by blockViewModel.blockedApps.collectAsState()
    val statuses by statusViewModel.statuses.collectAsState()
    val selected by manager.uiState.selectedCampaign.collectAsState()
    val highlight = Color(style.highlightColor)
    val text = TextStyle(color = Color(style.primaryColor), fontFamily = FontFamily(style.typeface))

    Column(Modifier.fillMaxSize().background(Color(style.secondaryColor)).padding(16.dp)) {
        BasicText(style.offersTitleText ?: "Offers", style = text)
        // Blocked campaigns are skipped entirely, not shown dimmed.
        campaigns.filter { it.packageName !in blocked }.forEach { campaign ->
            val isSelected = campaign.id == selected?.campaignId
            // Rows match the selection by campaign id; only the selected row gets the highlight
            // color, and the others get a transparent border.
            Column(Modifier.padding(top = 12.dp).border(2.dp, if (isSelected) highlight else Color.Transparent).selectable(isSelected) { sessionViewModel.open(campaign) }.padding(8.dp)) {
                // Status stays blank until StatusViewModel refreshes, because its map starts
                // empty.
                BasicText("${campaign.appName} · ${statuses[campaign.id].orEmpty()}", style = text)
                campaign.levels.forEach {
                    BasicText("Level ${it.level}: ${it.points} ${it.currency}", style = text.copy(color = highlight))
                }
            }
        }
    }
}
