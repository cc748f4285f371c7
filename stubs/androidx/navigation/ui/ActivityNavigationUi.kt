// Stand-in for navigation-ui-ktx (not served): its setupActionBarWithNavController extension,
// handed on to the served NavigationUI.
package androidx.navigation.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController

fun AppCompatActivity.setupActionBarWithNavController(navController: NavController) =
    NavigationUI.setupActionBarWithNavController(this, navController)
