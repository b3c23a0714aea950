// Stand-in for Minecraft's net.minecraft.server.Main: a console server with the mod loaded and one player online.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.standin.Host;

public class Main {
    /** args: [player name] [game folder]; reads one command a line from standard input until it ends, one server
     *  tick after each. */
    public static void main(String[] args) throws IOException {
        String name = args.length > 0 ? args[0] : "Player";
        Path dir = Path.of(args.length > 1 ? args[1] : "run");
        Host.load(Dist.DEDICATED_SERVER, dir.resolve("config"));
        Host.startServer(dir.resolve("world"));
        ServerPlayer player = Host.login(name);
        System.out.println("Server started; " + name + " is online. Type commands, one a line.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            int seen = player.messages.size();
            CommandSourceStack console = Host.console();
            int result = Host.command(console, line.trim());
            Host.tick(); // the game runs on: one tick after each line, so work the command queued is done
            for (Component c : console.successes) System.out.println("  " + c);
            for (Component c : console.failures) System.out.println("  failed: " + c);
            for (int i = seen; i < player.messages.size(); i++) System.out.println("  to " + name + ": " + player.messages.get(i).text());
            System.out.println("  -> " + result);
        }
        Host.stopServer();
        System.out.println("Stopped.");
    }
}
