package mirolin.nigawi.xam.melsae

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import kotlin.system.exitProcess

import mirolin.nigawi.xam.R
import mirolin.nigawi.xam.imse.Misnalwke

class WhiteFragment : Fragment() {

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = inflater.inflate(R.layout.nomafegame, container, false).apply {
		setupButtons(this)
	}

	private fun setupButtons(view: View) {
		view.findViewById<Button>(R.id.lreinwlsk).setOnClickListener {
			startActivity(Intent(activity, Misnalwke::class.java))
		}
		view.findViewById<Button>(R.id.lreinwlska).setOnClickListener {
			findNavController().navigate(R.id.phirleks)
		}
		view.findViewById<Button>(R.id.meixlkamwe).setOnClickListener {
			exitProcess(0)
		}
	}
}
